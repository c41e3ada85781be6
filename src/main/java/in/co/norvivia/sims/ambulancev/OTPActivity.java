/*
 * Lets a registered user confirm the one-time code sent after signup, or ask for a new one.
 * onCreate opens the local store, binds the views and wires three buttons: verify posts the typed
 * code, send asks the server to resend, and back returns to login. Both requests are form POSTs to
 * Basefn.strurlapi carrying the stored token. Each one shows the shared progress dialog first,
 * then hides it and closes the store in its reply or error handler. A successful verify saves the
 * returned user data and opens the map screen.
 */
package in.co.norvivia.sims.ambulancev;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.norvivia.sims.ambulancev.Activity.MapsActivity;
import in.co.norvivia.sims.ambulancev.Mclass.Basefn;
import in.co.norvivia.sims.ambulancev.Mclass.MyVolley;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    /**
     * Local store that holds the login token read by both requests and receives the verified user;
     * closed at the end of each request.
     */
    public VELOSoftwareSolutionsDBAccess ova;
    private static final String TAG="MyActivity";
    /**
     * One dialog reused by every request; it is made non-cancelable in onCreate, so only
     * hideDialog removes it.
     */
    private ProgressDialog pDialog;
    @InjectView(R.id.otp)  EditText _otptxt;
    @InjectView(R.id.btn_verifyotpnow) Button _btn_verifyotpnow;
    @InjectView(R.id.btn_sendotp) Button _btn_sendotp;
    @InjectView(R.id.btn_backtologin) Button _btn_backtologin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // Any exception during this setup is only logged under TAG, and the screen stays open.
        try {
            ova=new VELOSoftwareSolutionsDBAccess(this);
            // Must run after setContentView and before the listeners below, since it fills the
            // fields they use.
            ButterKnife.inject(this);
            pDialog = new ProgressDialog(this);
            pDialog.setCancelable(false);
            _btn_verifyotpnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String OTPMY=_otptxt.getText().toString();
                    // Only an empty entry is refused here; any non-empty text, e.g. "12", is sent
                    // as is and judged by the server.
                    if(OTPMY.isEmpty()){
                        _otptxt.setError("Please enter a valid OTP");
                    }else{
                        _otptxt.setError(null);
                        VerifyOTP(OTPMY);
                    }
                }
            });
            _btn_sendotp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendOTP();
                }
            });
            _btn_backtologin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent intent = new Intent(OTPActivity.this, LoginActivity.class);
                        // If LoginActivity is already in the task, CLEAR_TOP closes every activity
                        // above it, this one included, instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                }
            });
        } catch (Exception e1) {
            Log.d(TAG, e1.toString());
        }
    }
    /**
     * Posts cmd Check_Otp with the typed code. When the reply's "tyv" is "s" it stores "mydata"
     * and opens MapsActivity; any other "tyv" shows the server's "msg" as a toast.
     */
    public void VerifyOTP(final String OTPMY){
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Basefn.strurlapi
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("tyv").equals("s")) {
                        // "mydata" arrives as a string holding JSON, so it is read with getString
                        // and then parsed a second time.
                        JSONObject mydata= new JSONObject(obj.getString("mydata"));
                        ova.insertuser(mydata);

                        Intent intent = new Intent(OTPActivity.this, MapsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        Toast.makeText(OTPActivity.this,obj.getString("msg").toString(),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ova.closeDB();
                hideDialog();
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts get the same cleanup and say so.
                ova.closeDB();
                hideDialog();
                Toast.makeText(OTPActivity.this, "Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cmd","Check_Otp");
                params.put("my_otp",OTPMY);
                HashMap<String, String> user = ova.GetLoginHT();
                if(user.size()>0){
                	params.put("token",user.get("token"));
                }
                ova.closeDB();
                return params;
            }
        };
        // Each attempt waits up to 57500 ms; the retry count and backoff multiplier stay at
        // Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(57500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off Volley's response cache so every tap reaches the server.
        stringRequest.setShouldCache(false);
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Sends cmd Resend_Otp. The server's "msg" is shown only when "tyv" is "s". Any other reply
     * just closes the dialog; a failed request also says "Connection Error".
     */
    public void SendOTP(){
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Basefn.strurlapi
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("tyv").equals("s")) {
                        Toast.makeText(OTPActivity.this,obj.getString("msg").toString(),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ova.closeDB();
                hideDialog();
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ova.closeDB();
                hideDialog();
                Toast.makeText(OTPActivity.this, "Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cmd","Resend_Otp");
                // Reads the same stored token as VerifyOTP; with no login row only cmd is posted.
                HashMap<String, String> user = ova.GetLoginHT();
                if(user.size()>0){
                	params.put("token",user.get("token"));
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(57500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Sets the message on every call but skips show when the dialog is already up, so either
     * request can call it first.
     */
    private void showDialog() {
        pDialog.setMessage("Processing ...");
        if (!pDialog.isShowing())
            pDialog.show();
    }
    /**
     * Dismisses only a dialog that is showing, so a second call does nothing.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
