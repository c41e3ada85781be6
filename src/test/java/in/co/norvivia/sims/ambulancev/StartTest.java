/*
 * Starts the app the way the launcher does and checks that it reaches the login screen after a 2.5
 * second delay, with GPS on and with GPS off. The launcher activity is taken from the package
 * manager's launch intent instead of a fixed class, so the test follows whatever the manifest
 * names. With GPS off the screen first shows an alert; cancelling it must still lead on to login.
 */
package in.co.norvivia.sims.ambulancev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start job: the launcher activity, as the manifest names it, goes on to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serverUp() throws Exception {
        // Starts the server once per JVM if no address is set yet.
        StubServer.url();
    }

    /**
     * Sets the GPS provider on or off, then builds the activity named by the package's launch
     * intent, loading its class by name.
     */
    private Activity launch(boolean gps) throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked because Class.forName only knows the name; a launch class that is
        // not an Activity would fail at build time.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    private void assertLoginAfterDelay(Activity splash) {
        // Nothing starts at once; login opens only after the main looper has run 2500 ms of queued
        // time.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withGpsOnGoesToLoginAfterTwoAndAHalfSeconds() throws Exception {
        Activity splash = launch(true);
        // With GPS on no alert is shown, so the delay starts straight away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLoginAfterDelay(splash);
    }

    @Test
    public void withGpsOffOffersSettingsAndCancelGoesOn() throws Exception {
        Activity splash = launch(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Improve location accurancy?", shadowOf(dialog).getTitle().toString());
        // The negative button is the one that declines the settings offer and lets the screen go
        // on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertLoginAfterDelay(splash);
    }
}
