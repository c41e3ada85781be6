/*
 * Follows the device on the home map and turns each position into a street address for the booking
 * form. Each fix from the GPS or network provider is stored, centres the map, and is sent to
 * FetchAddressIntentService. The service's answer returns through AddressResultReceiver into the
 * street, area and city fields and the address text. BookNow hands those fields, the last fix and
 * the map's camera target to BookNowActivity. Location updates start only once fine-location
 * permission is held, either at create time or from the permission result, and are removed in
 * onDestroy.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import in.co.norvivia.sims.ambulancev.LoginActivity;
import in.co.norvivia.sims.ambulancev.Mclass.AppUtils;
import in.co.norvivia.sims.ambulancev.Mclass.FetchAddressIntentService;
import in.co.norvivia.sims.ambulancev.R;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.HashMap;

/**
 * Home screen. It follows the device's location on the map, shows its address, and books an
 * ambulance for the point at the map's camera target.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener {
    public String TAG = "MapsActivity";
    VELOSoftwareSolutionsDBAccess ova;
    private GoogleMap mMap;
    /**
     * Latest fix from either provider; null until the first one arrives, in which case BookNow
     * sends 0.0 for both coordinates.
     */
    private Location mLocation;
    /**
     * Set only when an address lookup succeeds. A booking made before the first successful lookup
     * therefore carries empty strings.
     */
    public String street = "", area = "", city = "";
    TextView txtaddress;
    FloatingActionButton fabhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later. Until then mMap is null, which moveCamera and BookNow both check.
        mapFragment.getMapAsync(this);
        ova = new VELOSoftwareSolutionsDBAccess(getApplicationContext());
        // finish() inside checklogin does not return from onCreate, so the rest of this setup
        // still runs on a screen that is closing.
        checklogin();
        txtaddress = (TextView) findViewById(R.id.txt_address);
        fabhi = (FloatingActionButton) findViewById(R.id.fabhistory);
        fabhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MapsActivity.this, BookingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        ((Button) findViewById(R.id.btn_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MapsActivity.this, ProfileActivity.class));
            }
        });
        ((Button) findViewById(R.id.btn_book)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookNow();
            }
        });
        // Only a warning. Updates are still requested below, and startLocationUpdates registers
        // with whichever providers are enabled, possibly none.
        if (!AppUtils.isLocationEnabled(this)) {
            Toast.makeText(this, "Location is off, please turn it on", Toast.LENGTH_LONG).show();
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The result comes back to onRequestPermissionsResult, which ignores the request code
            // 1 and looks only at the first grant result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            startLocationUpdates();
        }
    }

    public void checklogin() {
        HashMap<String, String> user = ova.GetLoginHT();
        if (user.size() > 0) {
            // Redirects only when a login row exists with a status other than "Active". With no
            // stored login at all, the map stays open.
            if (!user.get("status").equals("Active")) {
                Intent i = new Intent(MapsActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        }
        ova.closeDB();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the permission request is interrupted, so the length is
        // checked before reading the first entry.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Both callers reach this method only after fine-location permission is confirmed: the else
     * branch in onCreate, or a granted result.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS and network providers are each registered separately when enabled, so fixes from
        // both feed onLocationChanged.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.isProviderEnabled(provider)) {
                // Asks for updates at most every 10000 ms and only after the device moves at least
                // 10 metres.
                lm.requestLocationUpdates(provider, 10000, 10, this);
                Location last = lm.getLastKnownLocation(provider);
                // Seeds the screen with a cached fix only while none is known. GPS is tried first,
                // so when both providers have a cached fix, the GPS one is used and the network
                // one is skipped.
                if (last != null && mLocation == null) {
                    onLocationChanged(last);
                }
            }
        }
    }

    /**
     * removeUpdates unregisters this listener from every provider it was added to, so no fix
     * reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the previous one, moves the camera, and starts a separate address
        // lookup with its own receiver.
        mLocation = location;
        moveCamera();
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // The Handler is created on the main thread that delivers location callbacks, so
        // onReceiveResult runs there and may update txtaddress.
        intent.putExtra(AppUtils.LocationConstants.RECEIVER, new AddressResultReceiver(new Handler()));
        intent.putExtra(AppUtils.LocationConstants.LOCATION_DATA_EXTRA, location);
        startService(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Covers the case where a fix arrived before the map was ready; the opposite order is
        // handled in onLocationChanged.
        moveCamera();
    }

    private void moveCamera() {
        if (mMap != null && mLocation != null) {
            // Animates to a fixed zoom of 16 centred on the last fix. It does nothing until both
            // the map and a fix exist.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 16));
        }
    }

    /**
     * Opens the booking form with the device's address and position, and the picked point.
     */
    public void BookNow() {
        Intent intent = new Intent(MapsActivity.this, BookNowActivity.class);
        intent.putExtra("Address", street);
        intent.putExtra("Area", area);
        intent.putExtra("City", city);
        intent.putExtra("lat", mLocation != null ? mLocation.getLatitude() : 0.0);
        intent.putExtra("lng", mLocation != null ? mLocation.getLongitude() : 0.0);
        // The camera target is the centre of the visible map, which the user may pan away from the
        // device. So book_lat and book_lng can differ from lat and lng, and they are omitted
        // entirely while the map is not ready.
        if (mMap != null) {
            LatLng picked = mMap.getCameraPosition().target;
            intent.putExtra("book_lat", picked.latitude);
            intent.putExtra("book_lng", picked.longitude);
        }
        startActivity(intent);
    }

    /**
     * Receives the address service's answer on the main thread.
     */
    class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // On failure, the service's message (such as "No address found") is shown, and street,
            // area and city keep their previous values.
            if (resultCode == AppUtils.LocationConstants.SUCCESS_RESULT) {
                // Bundle.getString with a default returns "" both when the key is missing and when
                // it maps to null. This matters because the service may store a null sub-locality
                // or locality.
                street = resultData.getString(AppUtils.LocationConstants.LOCATION_DATA_STREET, "");
                area = resultData.getString(AppUtils.LocationConstants.LOCATION_DATA_AREA, "");
                city = resultData.getString(AppUtils.LocationConstants.LOCATION_DATA_CITY, "");
                // Example: a street of "12 Main Rd", area "Fort" and city "Mumbai" shows as two
                // lines, "12 Main Rd" and "Fort, Mumbai".
                txtaddress.setText(street + "\n" + area + ", " + city);
            } else {
                txtaddress.setText(resultData.getString(AppUtils.LocationConstants.RESULT_DATA_KEY));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // Wipes the local tables, so every later checklogin finds no stored login.
            ova.deleteall();
            ova.closeDB();
            Intent intent = new Intent(MapsActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_web) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
            // A chooser is shown every time, even when only one browser is installed.
            startActivity(Intent.createChooser(browserIntent, "Choose browser"));
            return true;
        }
        // Any other item, including the home button, falls through to the framework's default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
