/*
 * Checks that the booking list screen shows the user's bookings from the server newest first, and
 * how a tap on a row behaves. StubServer stores an Active login, creates two bookings for its
 * token, and marks the later one Finished with an Update_Live_Location post. The activity then
 * fetches the list over HTTP, so the test idles the main looper until both rows exist before it
 * reads their text, their colour strips and their click results.
 */
package in.co.norvivia.sims.ambulancev;

import static in.co.norvivia.sims.ambulancev.StubServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.co.norvivia.sims.ambulancev.Activity.BookingActivity;
import in.co.norvivia.sims.ambulancev.Activity.SplashActivity;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The booking history, from the stand-in server, and what a tap on a booking does. */
@RunWith(RobolectricTestRunner.class)
public class BookingHistoryTest {

    /**
     * Reads the text of the view with that id inside one row; it throws ClassCastException if that
     * view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the separator's solid colour, which only works while its background is a
     * ColorDrawable.
     */
    private static int strip(View row) {
        return ((ColorDrawable) row.findViewById(R.id.layout_separate).getBackground()).getColor();
    }

    @Test
    public void listsTheBookingsAndTracksOnlyAnOpenOne() throws Exception {
        StubServer.url();
        String token = StubServer.loggedInUser().getString("token");
        String waiting = StubServer.booking(token, "5.Burns");
        String finished = StubServer.booking(token, "12.Falls");
        // The later booking is the finished one, so the newest row is also the one that must
        // refuse tracking.
        StubServer.post("cmd=Update_Live_Location&bookingid=" + finished + "&bookingstatus=Finished");

        BookingActivity a = Robolectric.buildActivity(BookingActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Rows are filled from replies on other threads; idleUntil tries up to 200 times with 50
        // ms sleeps, about ten seconds, before failing.
        StubServer.idleUntil(() -> list.getChildCount() == 2);
        // Newest first: "12.Falls" was booked after "5.Burns", so it sits at position 0.
        View newest = list.getChildAt(0), older = list.getChildAt(1);
        assertEquals(finished, text(newest, R.id.bookingid));
        assertEquals("Status : Finished", text(newest, R.id.status));
        assertEquals("Emergency Reason : 12.Falls", text(newest, R.id.emergency_reason));
        assertEquals("No of Persons : 2", text(newest, R.id.persons));
        assertEquals("Park Street", text(newest, R.id.accidentplace));
        assertEquals(waiting, text(older, R.id.bookingid));
        // The strip colour follows the status: colorPrimary for Finished, yellow for the booking
        // still waiting.
        assertEquals(a.getResources().getColor(R.color.colorPrimary), strip(newest));
        assertEquals(a.getResources().getColor(R.color.yellow), strip(older));

        newest.performClick();
        assertEquals("Sorry, trip has been Finished", ShadowToast.getTextOfLatestToast());
        // started returns null when no activity was launched, so the finished booking only shows
        // the toast.
        assertNull(started(a));

        older.performClick();
        assertEquals(SplashActivity.class.getName(), started(a));
        // The open booking's tap stores it in the local live table; column 7 of the first row
        // holds its booking id.
        Cursor live = new VELOSoftwareSolutionsDBAccess(RuntimeEnvironment.getApplication()).GetLive();
        live.moveToFirst();
        assertEquals(waiting, live.getString(7));
    }
}
