/*
 * Shows the live position of a booked vehicle on a Google map and lets the user call its driver.
 * `onCreate` checks the stored login, reads the booking id, IMEI and driver phone from the local
 * live table, wires the call button and starts polling through a `Handler`. Each poll posts the
 * booking id and login token to the API with Volley. The response updates the local live row and
 * then takes one of two paths: it redraws the vehicle marker and schedules the next poll, or for a
 * closed booking it clears the live table and opens `BookingActivity`. The `cal` flag and the
 * `tmr` delay are shared by all of these steps, and `cal` must still be true for any poll to be
 * scheduled again.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.co.norvivia.sims.ambulancev.LoginActivity;
import in.co.norvivia.sims.ambulancev.Mclass.Basefn;
import in.co.norvivia.sims.ambulancev.Mclass.Mvodel;
import in.co.norvivia.sims.ambulancev.R;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;
import in.co.norvivia.sims.ambulancev.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTrackActivity extends FragmentActivity implements OnMapReadyCallback {
    public String TAG = "LiveTrackActivity";
    VELOSoftwareSolutionsDBAccess ova;
    /**
     * Delay in milliseconds for the next poll: 1000 until the first response or error, after which
     * both callbacks set it to 15000.
     */
    public int tmr = 1000;
    /**
     * Gate for rescheduling and for leaving on a closed booking. It is set false by the history
     * button, Back, `onDestroy` and the first closing response, and nothing in this class sets it
     * true again.
     */
    public boolean cal = true;
    /**
     * Filled from the local live table in `onCreate`; `logintok` stays empty unless the stored
     * login is Active.
     */
    public String bookingid = "", imei = "", driverphone = "", logintok = "";
    FloatingActionButton fabhi;
    /**
     * Created during construction on the main thread, so the polls it runs and their UI work
     * happen there.
     */
    Handler handler = new Handler();
    /**
     * Null until `onMapReady` runs; a poll that draws before then throws inside the caught drawing
     * block.
     */
    private GoogleMap mMap;
    @InjectView(R.id.btn_calldriver)
    Button _btn_calldriver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_track);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, so `mMap` may still be null when the first poll answers.
        mapFragment.getMapAsync(this);
        // Must come after `setContentView` so the call button can be found in the inflated layout.
        ButterKnife.inject(this);
        ova = new VELOSoftwareSolutionsDBAccess(getApplicationContext());
        checklogin();
        // `checklogin` may have finished the activity; returning here skips the rest of setup and
        // so starts no polling.
        if (isFinishing()) return;
        fabhi = (FloatingActionButton) findViewById(R.id.fabhistorylive);
        fabhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops rescheduling before leaving for the booking history.
                cal = false;
                Intent intent = new Intent(LiveTrackActivity.this, BookingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // The token is taken only from an Active login; with none, every poll posts an empty
        // token.
        HashMap<String, String> user = ova.GetLoginHT();
        if (user.size() > 0) {
            if (user.get("status").equals("Active")) {
                logintok = user.get("token");
            }
        }
        ova.closeDB();
        try {
            // Columns read here: 1 is the IMEI, 7 the booking id and 8 the driver phone.
            Cursor arylive = ova.GetLive();
            if (arylive.moveToFirst()) {
                // Each row overwrites the shared fields and posts another poll. Because the
                // runnable reads `bookingid` and `imei` when it runs, every queued poll uses the
                // values of the last row read.
                while (!arylive.isAfterLast()) {
                    bookingid = arylive.getString(7);
                    imei = arylive.getString(1);
                    driverphone = arylive.getString(8);
                    // A row without a phone number or booking id sends the user to the splash
                    // screen and finishes this activity.
                    if (driverphone.equals("") || bookingid.equals("")) {
                        MoveActivity();

                    } else {
                        _btn_calldriver.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + driverphone));
                                    // `ACTION_CALL` needs the `CALL_PHONE` permission; without it
                                    // only a toast is shown and no call starts.
                                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        Toast.makeText(getApplicationContext(), "Please enable permission for make a call", Toast.LENGTH_LONG).show();
                                    } else {
                                        startActivity(callIntent);
                                    }
                                } catch (Exception ev) {
                                    // If the call cannot be started, the number is written onto
                                    // the button instead.
                                    _btn_calldriver.setText("Driver No:" + driverphone);
                                }
                            }
                        });
                    }
                    Caller();
                    arylive.moveToNext();
                }
            } else {
                // With no live booking stored, `BookingActivity` opens, but this activity is not
                // finished here.
                Intent intent = new Intent(this, BookingActivity.class);
                startActivity(intent);
            }
            arylive.close();
        } catch (Exception e) {
            // Any failure while reading the live rows also goes to the splash screen.
            MoveActivity();
        }
    }

    /**
     * Redirects to login only when a stored login exists and is not Active. With no stored login
     * it does nothing; after finish() onCreate stops, so no polling starts.
     */
    public void checklogin() {
        HashMap<String, String> user = ova.GetLoginHT();
        if (user.size() > 0) {
            if (!user.get("status").equals("Active")) {
                Intent i = new Intent(LiveTrackActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        }
        ova.closeDB();
    }

    public void MoveActivity() {
        startActivity(new Intent(LiveTrackActivity.this, SplashActivity.class));
        finish();
    }

    public void Caller() {
        // Queues the poll to run on the next pass of the main loop, with no delay.
        handler.post(runnableCode);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
        } catch (Exception e) {
        }
    }

    /**
     * Stops further reposts and drops an already-queued poll.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cal = false;
        handler.removeCallbacks(runnableCode);
    }


    // Tracking the position
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "Caller Running ASYN task");
            try {
                // Exceptions while building or queuing the request are swallowed; then no callback
                // arrives and no further poll is scheduled.
                LiveTrack(bookingid, imei);
            } catch (Exception e) {
            }

        }
    };

    /**
     * Fetches the latest position for a booking. The next poll is scheduled from the in-progress
     * branch and after a failed request, so a missing "mydata" or an unlisted status ends polling.
     */
    private void LiveTrack(final String Tbookingid, final String Timei) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // Volley delivers both listeners on the main thread, so they can touch the map and views
        // directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Basefn.strurlapi, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Live Track Response: " + response.toString());

                try {
                    Mvodel omv = new Mvodel(getApplicationContext());
                    JSONObject jsnLive = new JSONObject(response);
                    // Only a `"tyv"` of `"s"` is handled; any other value leaves the screen
                    // unchanged and schedules no further poll.
                    if (jsnLive.getString("tyv").trim().equals("s")) {
                        if (jsnLive.has("mydata")) {
                            JSONObject jsnmydata = new JSONObject(jsnLive.getString("mydata"));
                            // The received time, position, speed and angle go to `Updatebook_Live`
                            // before the status is checked, so this happens for closed bookings as
                            // well.
                            omv.Updatebook_Live(ova, Tbookingid, jsnmydata.getString("time"), jsnmydata.getString("lat"), jsnmydata.getString("lng"), jsnmydata.getString("speed"), jsnmydata.getString("angle"));
                            // Finished, Canceled and Deleted close the booking: the live table is
                            // cleared and the user returns to `BookingActivity`.
                            if (jsnmydata.getString("bookingstatus").trim().equals("Finished") || jsnmydata.getString("bookingstatus").trim().equals("Canceled") || jsnmydata.getString("bookingstatus").trim().equals("Deleted")) {
                                // Only the first closing response acts; setting `cal` false means
                                // later responses neither reschedule nor navigate again.
                                if (cal) {
                                    cal = false;
                                    ova.deletelive();
                                    Intent intent = new Intent(LiveTrackActivity.this, BookingActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (jsnmydata.getString("bookingstatus").trim().equals("Accepted") || jsnmydata.getString("bookingstatus").trim().equals("Reached") || jsnmydata.getString("bookingstatus").trim().equals("Picked Up")) {

                                // Accepted, Reached and Picked Up are the in-progress states that
                                // redraw the map and keep polling.
                                try {
                                    // Clearing the Marker
                                    mMap.clear();
                                    // `i` makes only the first row move the camera. It restarts at
                                    // zero on each response, so every in-progress poll re-centres
                                    // the map.
                                    int i = 0;
                                    // Columns read here: 0 vehicle number, 2 time, 3 latitude, 4
                                    // longitude and 6 heading. An empty table draws nothing
                                    // because `isAfterLast` is true at once, while non-numeric
                                    // text in 3, 4 or 6 jumps to the catch below.
                                    Cursor arryobj = ova.GetLive();
                                    arryobj.moveToFirst();
                                    while (!arryobj.isAfterLast()) {
                                        double strlat = Double.parseDouble(arryobj.getString(3));
                                        double strlng = Double.parseDouble(arryobj.getString(4));
                                        float anglee = Float.parseFloat(arryobj.getString(6));
                                        String sni = "Vehicle No : " + arryobj.getString(0) + "\nTime : " + arryobj.getString(2) + "\n";
                                        // Rotate the vehicle icon by its heading
                                        Bitmap sprite = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.car_topview);
                                        Matrix mat = new Matrix();
                                        // Rotates by the heading in degrees; for example, 90 turns
                                        // the top-view car a quarter turn clockwise on screen.
                                        mat.preRotate(anglee);
                                        // `createBitmap` applies the matrix, so the bounds grow
                                        // for angles that are not multiples of 90; `true` turns on
                                        // filtering to smooth the rotated edges.
                                        Bitmap mBitmap = Bitmap.createBitmap(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), mat, true);
                                        // Anchor 0.5/0.5 centres the icon on the position, and
                                        // `flat` keeps it lying on the map surface so its heading
                                        // still matches when the map is rotated.
                                        MarkerOptions marker = new MarkerOptions()
                                                .position(new LatLng(strlat, strlng))
                                                .title("Vehicle Information")
                                                .snippet(sni)
                                                .icon(BitmapDescriptorFactory.fromBitmap(mBitmap))
                                                .anchor((float) 0.5, (float) 0.5)
                                                .flat(true);
                                        mMap.addMarker(marker);
                                        // Show the MArker Details
                                        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {


                                            @Override
                                            public View getInfoWindow(Marker marker) {
                                                // Returning null keeps the default info-window frame
                                                // and puts the view from `getInfoContents` inside
                                                // it.
                                                return null;
                                            }

                                            @Override
                                            public View getInfoContents(Marker marker) {

                                                Context context = getApplicationContext();

                                                // Stacks a bold, centred black title above the grey
                                                // snippet, which holds the vehicle number and time
                                                // on separate lines.
                                                LinearLayout info = new LinearLayout(context);
                                                info.setOrientation(LinearLayout.VERTICAL);

                                                TextView title = new TextView(context);
                                                title.setTextColor(Color.BLACK);
                                                title.setGravity(Gravity.CENTER);
                                                title.setTypeface(null, Typeface.BOLD);
                                                title.setText(marker.getTitle());

                                                TextView snippet = new TextView(context);
                                                snippet.setTextColor(Color.GRAY);
                                                snippet.setText(marker.getSnippet());

                                                info.addView(title);
                                                info.addView(snippet);

                                                return info;
                                            }
                                        });

                                        // Enable / Disable zooming controls
                                        mMap.getUiSettings().setZoomControlsEnabled(true);

                                        // Enable / Disable zooming functionality
                                        mMap.getUiSettings().setZoomGesturesEnabled(true);

                                        // Enable / Disable Rotate gesture
                                        mMap.getUiSettings().setRotateGesturesEnabled(true);

                                        // Setting Map TYPES
                                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        // Position That Showing On Map
                                        if (i == 0) {
                                            // Zoom level 18 gives a close street-level view of the
                                            // first vehicle.
                                            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(strlat, strlng), 18);
                                            mMap.animateCamera(cu);
                                            i++;
                                        }
                                        arryobj.moveToNext();
                                    }
                                    arryobj.close();
                                } catch (Exception ev) {
                                    Log.v(TAG, "PROBLEM OCCUR HERE1 Ex" + ev.toString());
                                    // A drawing failure, including a map that is still null, only
                                    // shows a toast; the poll is still rescheduled below.
                                    Toast.makeText(getBaseContext(), ev.toString(), Toast.LENGTH_SHORT).show();
                                }
                                // This sits after the drawing block, so it runs whether or not
                                // drawing worked. For example, the first in-progress reply
                                // schedules the next poll after 1000 ms, and every later one after
                                // 15000 ms.
                                if (cal) {
                                    handler.postDelayed(runnableCode, tmr);
                                }
                                tmr = 15000;
                            }
                        } else {
                            // A success reply without `"mydata"` is handled like a closed booking:
                            // live data is cleared and the user returns to `BookingActivity`.
                            if (cal) {
                                cal = false;
                                ova.deletelive();
                                Intent intent = new Intent(LiveTrackActivity.this, BookingActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                    // A reply that is not valid JSON shows the parser message and schedules no
                    // further poll.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is tried again at the next poll.
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                // Errors arrive here only after Volley has used up the retries allowed by the
                // 25-second policy set below.
                if (cal) {
                    handler.postDelayed(runnableCode, tmr);
                }
                tmr = 15000;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields in the POST body.
                params.put("bookingid", Tbookingid);
                params.put("token", logintok);
                params.put("cmd", "Get_Live_Location");
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, each poll goes to the network instead of being answered from Volley's
        // cache.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without key repeat stops rescheduling and moves the whole task to the background
        // instead of finishing. A poll already queued still runs once but does not schedule
        // another.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            cal = false;
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens a separate local DB access for this menu action, shadowing the `ova` field.
        VELOSoftwareSolutionsDBAccess ova = new VELOSoftwareSolutionsDBAccess(LiveTrackActivity.this);
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // Logout wipes the local tables. With `CLEAR_TOP`, if `LoginActivity` is already in
            // the task, the activities above it are closed.
            ova.deleteall();
            ova.closeDB();
            Intent intent = new Intent(LiveTrackActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_web) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
            // The chooser lets the user pick which browser opens the page.
            startActivity(Intent.createChooser(browserIntent, "Choose browser"));
            return true;
        }
        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
