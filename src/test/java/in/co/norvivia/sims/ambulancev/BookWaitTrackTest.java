/*
 * Robolectric tests that drive the booking, waiting, tracking and logout screens against a local
 * HTTP server started by StubServer. Before each test a user is logged in and the emergency reason
 * table is seeded. The tests check which activity each screen starts, the toasts shown, the
 * server's booking records, and the local live-booking row read through ova. The screens talk to
 * the server off the main thread, so the tests wait with StubServer.idleUntil or a short sleep.
 * Main-looper time is advanced with idleFor so delayed polls run.
 */
package in.co.norvivia.sims.ambulancev;

import static in.co.norvivia.sims.ambulancev.StubServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import in.co.norvivia.sims.ambulancev.Activity.BookNowActivity;
import in.co.norvivia.sims.ambulancev.Activity.BookingActivity;
import in.co.norvivia.sims.ambulancev.Activity.LiveTrackActivity;
import in.co.norvivia.sims.ambulancev.Activity.MapsActivity;
import in.co.norvivia.sims.ambulancev.Activity.SplashActivity;
import in.co.norvivia.sims.ambulancev.Mclass.Basefn;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Book, wait for a driver and track the vehicle, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookWaitTrackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same database as the screens under test, so rows written here are what the
     * activities read, and the reverse.
     */
    private final VELOSoftwareSolutionsDBAccess ova = new VELOSoftwareSolutionsDBAccess(app);
    private String token;

    @Before
    public void loggedIn() throws Exception {
        StubServer.url();
        token = StubServer.loggedInUser().getString("token");
        // BookNowActivity's reason spinner reads this table, so selecting position 15 needs it
        // filled.
        ova.insertemergency(new JSONObject());
    }

    /**
     * Reads the first row of the live-booking table, or null when the table is empty. Column 7
     * holds the booking id, 0 the vehicle number, 8 the driver phone, 5 the speed and 6 the angle.
     */
    private String live(int column) {
        Cursor c = ova.GetLive();
        return c.moveToFirst() ? c.getString(column) : null;
    }

    /**
     * Builds the same extras MapsActivity.BookNow sends, fills every field and presses Book. The
     * device is at lat 18.93 and the map's picked point at 18.94.
     */
    private BookNowActivity form(String address) {
        Intent fromMap = new Intent(app, BookNowActivity.class).putExtra("Address", address).putExtra("Area", "Fort")
                .putExtra("City", "Mumbai").putExtra("lat", 18.93).putExtra("lng", 72.83)
                .putExtra("book_lat", 18.94).putExtra("book_lng", 72.84);
        BookNowActivity a = Robolectric.buildActivity(BookNowActivity.class, fromMap).setup().get();
        ((android.widget.EditText) a.findViewById(R.id.name)).setText("Kiran");
        ((android.widget.EditText) a.findViewById(R.id.peoplehurt)).setText("3");
        ((RadioButton) a.findViewById(R.id.book_male)).setChecked(true);
        ((Spinner) a.findViewById(R.id.emergency)).setSelection(15);
        ((Spinner) a.findViewById(R.id.conscious)).setSelection(1);
        ((Spinner) a.findViewById(R.id.breath)).setSelection(2);
        a.findViewById(R.id.btn_booknow).performClick();
        return a;
    }

    @Test
    public void bookingReachesTheServerAndWaitsForADriver() throws Exception {
        BookNowActivity a = form("Colaba Causeway");
        // Waits until the form has started some activity after the server replies.
        StubServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), started(a));
        // Reads the history straight from the server; this booking is the user's only one, so it
        // is at index 0.
        JSONArray history = StubServer.post("cmd=Get_Booking_History&token=" + token).getJSONArray("mydata");
        JSONObject booked = history.getJSONObject(0);
        // The booking id stored locally must equal the id the server assigned.
        assertEquals(live(7), booked.getString("booking_id"));
        assertEquals("Waiting", booked.getString("booking_status"));
        assertEquals("15.MVC/Traffic Accident", booked.getString("emergency_reason"));
        assertEquals("3", booked.getString("people_count"));
        assertEquals("Colaba Causeway", booked.getString("emergency_address"));
        // Expects 18.94, the picked map point, not the device's 18.93, so the server records
        // book_lat.
        assertEquals("18.94", booked.getString("lat"));
    }

    @Test
    public void refusedBookingShowsTheMessageAndCancelReturnsToTheMap() throws Exception {
        // An empty address makes the server refuse the booking and send back its message, and no
        // screen opens.
        BookNowActivity a = form("");
        StubServer.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Please give the emergency address", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));

        // Plants a live row so the cancel button's clearing of it can be observed.
        ova.Insertbookingid("77");
        a.findViewById(R.id.btn_book_cancel).performClick();
        assertNull(live(7));
        assertEquals(MapsActivity.class.getName(), started(a));
    }

    @Test
    public void waitingScreenOpensTrackingOnceADriverIsAllocated() throws Exception {
        String id = StubServer.booking(token, "3.Assault");
        ova.Insertbookingid(id);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Gives the first poll time to return on its background thread, then runs its callback. No
        // driver is allocated yet, so nothing starts.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(a));

        StubServer.post("cmd=Allocate_Driver&bookingid=" + id + "&vehicleno=MH01AB1234&driverphone=9811122233");
        // Advances one second of looper time so the next scheduled poll is sent and sees the
        // allocation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LiveTrackActivity.class.getName(), started(a));
        // The vehicle number and driver phone from the allocation are copied into the local live
        // row before tracking opens.
        assertEquals("MH01AB1234", live(0));
        assertEquals("9811122233", live(8));
    }

    @Test
    public void waitingScreenWithAnUnverifiedLoginOnlyOpensLogin() throws Exception {
        allocatedAndAt("&lat=12.5&lng=77.25");
        // Replaces the login with a "Pending" one while a driver is already allocated. The waiting
        // screen must open only the login screen and not tracking.
        ova.insertusernototp(token, "Pending");
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(a));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(a));
    }

    @Test
    public void closedWaitingScreenStopsPolling() throws Exception {
        ActivityController<SplashActivity> waiting = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroyed before the driver is allocated. After 31 seconds of looper time plus a poll's
        // worth of real time, no activity may start.
        waiting.pause().stop().destroy();
        allocatedAndAt("&lat=12.5&lng=77.25");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(waiting.get()));
    }

    @Test
    public void upgradeRecreatesTheLiveTable() {
        // Upgrading from version 1 to 2 must leave a usable live table, shown by inserting and
        // reading back an id.
        ova.onUpgrade(ova.getWritableDatabase(), 1, 2);
        ova.Insertbookingid("1004");
        assertEquals("1004", live(7));
    }

    @Test
    public void bookingEndedWithNoDriverReturnsToTheMap() throws Exception {
        String id = StubServer.booking(token, "3.Assault");
        // The booking is canceled with no driver allocated. The waiting screen must go to the map
        // and clear the live row.
        StubServer.post("cmd=Update_Live_Location&bookingid=" + id + "&bookingstatus=Canceled");
        ova.Insertbookingid(id);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StubServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MapsActivity.class.getName(), started(a));
        assertNull(live(7));
    }

    @Test
    public void trackingWithoutADriverGoesBackToWaiting() {
        // A live row with an id but no driver: the tracking screen hands back to waiting and
        // finishes itself.
        ova.Insertbookingid("1001");
        LiveTrackActivity a = Robolectric.buildActivity(LiveTrackActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    /**
     * Creates a server booking, allocates a driver and posts a first position with speed 40, angle
     * 90 and status "Accepted". It then writes the same id and driver into the local row. position
     * is appended as query text, for example "&lat=12.5&lng=77.25".
     */
    private String allocatedAndAt(String position) throws Exception {
        String id = StubServer.booking(token, "3.Assault");
        StubServer.post("cmd=Allocate_Driver&bookingid=" + id + "&vehicleno=KA05X9&driverphone=9822200011");
        StubServer.post("cmd=Update_Live_Location&bookingid=" + id + position + "&speed=40&angle=90&bookingstatus=Accepted");
        ova.Insertbookingid(id);
        ova.Update_Driver("KA05X9", "9822200011", id);
        return id;
    }

    /**
     * A one-element array lets the lambda store the map. It may still be null on return, so
     * callers wait for map[0] to be set.
     */
    private static GoogleMap[] mapOf(LiveTrackActivity a) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map;
    }

    @Test
    public void trackingDrawsTheVehicleAndEndsWithTheTrip() throws Exception {
        String id = allocatedAndAt("&lat=12.5&lng=77.25");
        LiveTrackActivity a = Robolectric.buildActivity(LiveTrackActivity.class).setup().get();
        GoogleMap[] map = mapOf(a);
        // Waits until the first poll has drawn exactly one vehicle marker.
        StubServer.idleUntil(() -> map[0] != null && map[0].getMarkers().size() == 1);
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(12.5, marker.getPosition().latitude, 1e-9);
        assertTrue(marker.getSnippet().contains("Vehicle No : KA05X9"));
        // The camera follows the vehicle, so its target longitude matches the posted 77.25.
        assertEquals(77.25, map[0].getCameraPosition().target.longitude, 1e-9);
        // The polled speed 40 is written into the local row.
        assertEquals("40", live(5));

        StubServer.post("cmd=Update_Live_Location&bookingid=" + id + "&lat=12.75&lng=77.5&speed=20&angle=180&bookingstatus=Reached");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubServer.idleUntil(() -> map[0].getMarkers().get(0).getPosition().latitude == 12.75);
        // Still one marker after the move, so the tracking screen moves its marker instead of
        // adding another.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals("180", live(6));

        StubServer.post("cmd=Update_Live_Location&bookingid=" + id + "&bookingstatus=Finished");
        // Fifteen seconds of looper time let the screen act on "Finished": it opens booking
        // history and clears the live row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        StubServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(BookingActivity.class.getName(), started(a));
        assertNull(live(7));
    }

    @Test
    public void trackingGoesOnAfterAFailedPoll() throws Exception {
        allocatedAndAt("&lat=12.5&lng=77.25");
        String server = Basefn.strurlapi;
        // Opens a socket on a free port and closes it at once, so connections to that port are
        // refused and the next poll fails.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            Basefn.strurlapi = server.replaceFirst(":\\d+/", ":" + closed.getLocalPort() + "/");
        }
        try {
            LiveTrackActivity a = Robolectric.buildActivity(LiveTrackActivity.class).setup().get();
            // The failed poll shows a toast. The server is then restored, and a marker must still
            // appear, so polling continues after a failure.
            StubServer.idleUntil(() -> ShadowToast.shownToastCount() > 0);
            Basefn.strurlapi = server;
            GoogleMap[] map = mapOf(a);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StubServer.idleUntil(() -> map[0] != null && map[0].getMarkers().size() == 1);
        } finally {
            Basefn.strurlapi = server;
        }
    }

    @Test
    public void callButtonNeedsThePermissionAndLogoutClearsEverything() throws Exception {
        allocatedAndAt("&lat=12.5&lng=77.25");
        LiveTrackActivity a = Robolectric.buildActivity(LiveTrackActivity.class).setup().get();
        // Without CALL_PHONE permission the button only shows a toast and starts no activity.
        a.findViewById(R.id.btn_calldriver).performClick();
        assertEquals("Please enable permission for make a call", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.btn_calldriver).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Dials the driver phone that allocatedAndAt stored with Update_Driver.
        assertEquals("tel:9822200011", call.getDataString());

        // Logout must empty both the stored login and the live booking row and then open the login
        // screen.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_logout));
        assertTrue(ova.GetLoginHT().isEmpty());
        assertNull(live(7));
        assertEquals(LoginActivity.class.getName(), started(a));
    }
}
