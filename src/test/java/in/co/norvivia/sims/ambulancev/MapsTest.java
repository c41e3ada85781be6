/*
 * Tests the map screen with a logged-in user and a device whose GPS has a last known position of
 * 12.97, 77.59. A Robolectric shadow replaces Geocoder so each test decides which addresses the
 * lookup finds. The screen starts FetchAddressIntentService itself; the test runs that service by
 * hand, waits for the shown address and the map, then checks the booking intent and the logout
 * menu.
 */
package in.co.norvivia.sims.ambulancev;

import static in.co.norvivia.sims.ambulancev.StubServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import in.co.norvivia.sims.ambulancev.Activity.BookNowActivity;
import in.co.norvivia.sims.ambulancev.Activity.MapsActivity;
import in.co.norvivia.sims.ambulancev.Mclass.FetchAddressIntentService;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The map screen: the device's place, its address, and the way on to booking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsTest.FoundAddresses.class)
public class MapsTest {
    /** The addresses that the Geocoder finds. */
    @Implements(Geocoder.class)
    public static class FoundAddresses {
        /**
         * Static, so the shadow can reach it; each test clears it in deviceAt before adding its
         * own addresses.
         */
        static final List<Address> found = new ArrayList<>();

        /**
         * Ignores the coordinates and the maximum and returns this list itself, so an empty list
         * means no address was found.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MapsActivity maps;
    /**
     * A one-element array lets the getMapAsync lambda hand the ready map back to the test.
     */
    private final GoogleMap[] map = new GoogleMap[1];

    @Before
    public void deviceAt() throws Exception {
        // Starts the server if needed and stores an Active login, which the map screen is opened
        // with.
        StubServer.loggedInUser();
        FoundAddresses.found.clear();
        // Permission, location on, GPS on and a last known fix together let the screen read the
        // device's place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the screen and runs the address service that it started, as the system would. */
    private TextView openAndLookUp() throws Exception {
        maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Robolectric only records started services, so the test takes the intent and must check
        // that it targets the address service.
        Intent lookup = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), lookup.getComponent().getClassName());
        // Flags 0 and start id 1 run a single onHandleIntent pass with the screen's own intent.
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().startCommand(0, 1);
        TextView shown = maps.findViewById(R.id.txt_address);
        // The address arrives from the service and the map from the async callback, so both are
        // awaited.
        StubServer.idleUntil(() -> shown.getText().length() > 0 && map[0] != null);
        return shown;
    }

    @Test
    public void showsTheAddressAndHandsTheBookingFormItsPlace() throws Exception {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "12 MG Road");
        address.setSubLocality("Shivajinagar");
        address.setLocality("Bengaluru");
        FoundAddresses.found.add(address);
        TextView shown = openAndLookUp();
        assertEquals("12 MG Road\nShivajinagar, Bengaluru", shown.getText().toString());
        // Before any drag the camera is centred on the device, at 12.97.
        assertEquals(12.97, map[0].getCameraPosition().target.latitude, 1e-9);

        // The user drags the map to the place of the emergency.
        map[0].animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.99, 77.6), 16));
        maps.findViewById(R.id.btn_book).performClick();
        Intent book = shadowOf(maps).getNextStartedActivity();
        assertEquals(BookNowActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("12 MG Road", book.getStringExtra("Address"));
        assertEquals("Shivajinagar", book.getStringExtra("Area"));
        assertEquals("Bengaluru", book.getStringExtra("City"));
        // lat and lng carry the device position, while book_lat and book_lng carry the camera
        // target after the drag, 12.99 and 77.6.
        assertEquals(12.97, book.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(77.59, book.getDoubleExtra("lng", 0), 1e-9);
        assertEquals(12.99, book.getDoubleExtra("book_lat", 0), 1e-9);
        assertEquals(77.6, book.getDoubleExtra("book_lng", 0), 1e-9);
    }

    @Test
    public void noAddressFoundShowsTheFailure() throws Exception {
        // Nothing was added to the found list, so the lookup fails and the screen shows the
        // failure text.
        assertEquals("No address found", openAndLookUp().getText().toString());
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() throws Exception {
        maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // clickMenuItem returns true only if the item was found and handled.
        assertTrue(shadowOf(maps).clickMenuItem(R.id.action_logout));
        assertTrue(new VELOSoftwareSolutionsDBAccess(app).GetLoginHT().isEmpty());
        assertEquals(LoginActivity.class.getName(), started(maps));
    }
}
