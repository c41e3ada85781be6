/*
 * Reads the stored login token from the local database, posts a Get_Booking_History command with
 * it through the shared Volley queue, and lists one row per booking the server returns. onCreate
 * sets up the RecyclerView and its layout manager before queuing the request, because the response
 * listener attaches the adapter to it. If the reply's "tyv" is anything other than "s", the
 * server's "msg" is shown as a toast instead. The toolbar's up arrow returns to the map screen.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.norvivia.sims.ambulancev.Adapter.AdapterBookingHistory;
import in.co.norvivia.sims.ambulancev.Mclass.Basefn;
import in.co.norvivia.sims.ambulancev.Mclass.MyVolley;
import in.co.norvivia.sims.ambulancev.R;
import in.co.norvivia.sims.ambulancev.RowItem.RowBookingHistory;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's bookings, newest first, from Get_Booking_History.
 */
public class BookingActivity extends AppCompatActivity {

    VELOSoftwareSolutionsDBAccess ova;
    RecyclerView recyclerView;
    /**
     * Stays empty unless a stored login has status "Active". The request is still sent with the
     * empty token, and the server's reply decides what appears.
     */
    String logintok = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        ova = new VELOSoftwareSolutionsDBAccess(getApplicationContext());

        Toolbar toolbara = (Toolbar) findViewById(R.id.toolbarbooking);
        setSupportActionBar(toolbara);
        getSupportActionBar().setTitle("Booking History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbara.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BookingActivity.this, MapsActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a MapsActivity already sits lower in the back
                // stack, the activities above it (this one included) are finished. That existing
                // map is brought back rather than a second one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Returns an empty map when no login row is stored, so the size check comes first. In that
        // case the token stays empty.
        HashMap<String, String> user = ova.GetLoginHT();
        if (user.size() > 0) {
            // Only an "Active" login yields a token. Any other status, such as one stored while an
            // OTP is still pending, leaves logintok empty.
            if (user.get("status").equals("Active")) {
                logintok = user.get("token");
            }
        }
        // The token is already copied into logintok, so the database can be closed before the slow
        // network request starts.
        ova.closeDB();
        BookingHistory(logintok);
    }

    private void BookingHistory(final String token) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Basefn.strurlapi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // "tyv" equal to "s" marks success. The "mydata" value arrives as a
                            // string holding a JSON array, so it is parsed a second time.
                            if (obj.getString("tyv").equals("s")) {
                                JSONArray mydata = new JSONArray(obj.getString("mydata"));
                                List<RowBookingHistory> bookinglist = new ArrayList<RowBookingHistory>();
                                for (int i = 0; i < mydata.length(); i++) {
                                    JSONObject b = mydata.getJSONObject(i);
                                    // Every row needs all nine fields. A missing one throws
                                    // JSONException, which the catch below only logs, so no
                                    // adapter is set and the list stays blank.
                                    bookinglist.add(new RowBookingHistory(b.getString("booking_id"), b.getString("people_count"),
                                            b.getString("booking_status"), b.getString("self_others"), b.getString("lat"), b.getString("lng"),
                                            b.getString("emergency_address"), b.getString("create_date"), b.getString("emergency_reason")));
                                }
                                // Each successful reply installs a new adapter built from a fresh
                                // list, replacing any earlier one.
                                recyclerView.setAdapter(new AdapterBookingHistory(BookingActivity.this, bookinglist));
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            // Volley calls getParams when it builds the POST body and form-encodes this map. The
            // token parameter is final so this anonymous subclass can capture it.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "Get_Booking_History");
                params.put("token", token);
                return params;
            }
        };
        // Allows 57500 ms per attempt, the same figure Basefn uses as its read timeout, with
        // Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(57500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Keeps the reply out of Volley's response cache, so every visit to this screen asks the
        // server for the current history.
        stringRequest.setShouldCache(false);
        MyVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}
