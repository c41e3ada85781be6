/*
 * Drives the login screen and the password reset screen through Robolectric against the stub
 * server, checking what each answer leaves in the app's local login store and which screen it
 * opens next. Users are set up straight on the server through StubServer: activeUser registers and
 * verifies one, while a bare Save_User leaves one Pending. Each test uses a fresh mobile from
 * newMobile, so users from earlier tests on the same server never clash. Server replies come back
 * asynchronously, so tests idle the main looper until an activity start or a toast shows up.
 */
package in.co.norvivia.sims.ambulancev;

import static in.co.norvivia.sims.ambulancev.StubServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import in.co.norvivia.sims.ambulancev.Activity.MapsActivity;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, the stored login, and the password reset, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The app's local store, read after each login to see what the login screen saved.
     */
    private VELOSoftwareSolutionsDBAccess ova;

    @Before
    public void serverUp() throws Exception {
        // Starts the server once per JVM if no address is set yet, before any test posts to it.
        StubServer.url();
        ova = new VELOSoftwareSolutionsDBAccess(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills both fields and taps the button without waiting; callers idle for whatever result they
     * expect.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a._emailText.setText(user);
        a._passwordText.setText(password);
        a._loginButton.performClick();
        return a;
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensTheMap() throws Exception {
        String mobile = StubServer.newMobile();
        StubServer.activeUser(mobile, "pw1");
        LoginActivity a = login(mobile, "pw1");
        StubServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MapsActivity.class.getName(), started(a));
        // GetLoginHT returns the stored login as a map; a successful login stores the user's
        // mobile and an Active status.
        assertEquals(mobile, ova.GetLoginHT().get("mobile"));
        assertEquals("Active", ova.GetLoginHT().get("status"));
        // The booking form's reasons: a prompt and the 24 stored ones.
        assertEquals(25, ova.getAllLabels().size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        String mobile = StubServer.newMobile();
        StubServer.activeUser(mobile, "pw1");
        LoginActivity a = login(mobile, "nope");
        // The server's error comes back as a toast, so the test waits until at least one has been
        // shown.
        StubServer.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Invalid email, mobile or password", ShadowToast.getTextOfLatestToast());
        // A refused login stores nothing, so the stored login map stays empty.
        assertTrue(ova.GetLoginHT().isEmpty());
        assertNull(started(a));
    }

    @Test
    public void unverifiedUserGoesToOtp() throws Exception {
        String mobile = StubServer.newMobile();
        // Registered but never sent Check_Otp, so the server keeps this user Pending.
        StubServer.post("cmd=Save_User&name=Ravi&mobile=" + mobile + "&password=pw1");
        LoginActivity a = login(mobile, "pw1");
        StubServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(OTPActivity.class.getName(), started(a));
        // Even an unverified login is stored, with status Pending, so the OTP screen has a token
        // to work with.
        assertEquals("Pending", ova.GetLoginHT().get("status"));
    }

    @Test
    public void storedActiveLoginSkipsTheForm() throws Exception {
        // The stored Active login is what lets the screen skip the form and open the map during
        // setup alone, with no tap and no idling.
        StubServer.loggedInUser();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MapsActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        LoginActivity a = login("", "");
        assertEquals("Please enter your email or mobile", a._emailText.getError().toString());
        assertEquals("Please enter a password", a._passwordText.getError().toString());
        // Clears the first error so that the next assertion can only pass if the forget link sets
        // its own message.
        a._emailText.setError(null);
        a._forgetLink.performClick();
        assertEquals("Please enter your mobile", a._emailText.getError().toString());
        // Every empty-field case is caught on the screen, so no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void passwordResetThroughTheServersOtp() throws Exception {
        String mobile = StubServer.newMobile();
        StubServer.activeUser(mobile, "oldpw");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a._emailText.setText(mobile);
        // With a mobile entered, the forget link asks the server for an OTP, which the server
        // prints to its output.
        a._forgetLink.performClick();
        StubServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, unlike peekNextStartedActivity
        // used in the wait.
        Intent toForget = shadowOf(a).getNextStartedActivity();
        assertEquals(ForgetActivity.class.getName(), toForget.getComponent().getClassName());
        assertEquals(mobile, toForget.getStringExtra("mobileno"));

        // Built from the same intent so the "mobileno" extra reaches the reset screen as it would
        // on a device.
        ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class, toForget).setup().get();
        // lastOtp reads the newest code that the server printed for this mobile.
        f._otptxt.setText(StubServer.lastOtp(mobile));
        f._password.setText("newpw");
        f._passwordretype.setText("newpw");
        f._btn_verifyotpnow.performClick();
        StubServer.idleUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), started(f));
        // Get_User answers tyv "s" for the new password and "e" for the old one, showing the reset
        // replaced it.
        assertEquals("s", StubServer.post("cmd=Get_User&emailormobile=" + mobile + "&password=newpw").getString("tyv"));
        JSONObject old = StubServer.post("cmd=Get_User&emailormobile=" + mobile + "&password=oldpw");
        assertEquals("e", old.getString("tyv"));
    }

    @Test
    public void forgetScreenChecksItsFieldsBeforeSending() {
        ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class,
                new Intent().putExtra("mobileno", "9000000000")).setup().get();
        // Only the password is filled, so the empty OTP field is the first error reported.
        f._password.setText("a");
        f._btn_verifyotpnow.performClick();
        assertEquals("Please enter all data", f._otptxt.getError().toString());
        f._otptxt.setText("123456");
        // Now all fields are filled but the two passwords differ, so the retype field gets the
        // mismatch error.
        f._passwordretype.setText("b");
        f._btn_verifyotpnow.performClick();
        assertEquals("Please enter same password!", f._passwordretype.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
