/*
 * Screen that completes a password reset: the user enters an OTP and a new password twice, and the
 * app posts them, with the mobile number it was started with, to the shared API URL. onCreate
 * binds the views, reads the "mobileno" extra and wires two buttons: one validates the input and
 * calls VerifyOTP, the other returns to LoginActivity. VerifyOTP and SendOTP each show the one
 * progress dialog, queue a Volley POST on the MyVolley queue, and hide the dialog from their
 * callbacks. Replies are JSON whose "tyv" field equals "s" on success and whose "msg" text is
 * shown in a toast.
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

import in.co.norvivia.sims.ambulancev.Mclass.Basefn;
import in.co.norvivia.sims.ambulancev.Mclass.MyVolley;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends AppCompatActivity {
    /**
     * Only used to log the exception caught in onCreate.
     */
    private static final String TAG = "MyActivity";
    /**
     * Opened in onCreate; the request callbacks call closeDB on it, and SendOTP reads the stored
     * login token from it.
     */
    public VELOSoftwareSolutionsDBAccess ova;
    /**
     * These view fields stay null until ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.btn_verifyforgetnow) Button _btn_verifyotpnow;
    @InjectView(R.id.txtforgetotp) EditText _otptxt;
    @InjectView(R.id.txtnewpassword) EditText _password;
    @InjectView(R.id.txtnewpasswordretype) EditText _passwordretype;
    @InjectView(R.id.btnloginfromFG) Button _btn_backtologin;
    /**
     * Created in onCreate; showDialog and hideDialog dereference it, so neither may run before
     * onCreate.
     */
    private ProgressDialog pDialog;
     /**
      * Replaced by the "mobileno" intent extra, which is null when the intent carries no such
      * extra.
      */
     String mobileemail = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        // Any exception during setup is only logged, which can leave the buttons without
        // listeners.
        try {
            ova=new VELOSoftwareSolutionsDBAccess(this);

            // Must follow setContentView so the ids resolve, and precede the listener setup that
            // uses the fields.
            ButterKnife.inject(this);
            mobileemail=getIntent().getStringExtra("mobileno");
            pDialog = new ProgressDialog(this);
            // The user cannot dismiss the dialog by tapping outside or pressing back while a
            // request runs.
            pDialog.setCancelable(false);
            _btn_verifyotpnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String OTPMY = _otptxt.getText().toString();
                    String pass = _password.getText().toString();
                    String passretype = _passwordretype.getText().toString();

                    // The error always goes on the OTP field: with OTP "1234" and both password
                    // boxes empty, the OTP field still shows "Please enter all data".
                    if ( OTPMY.isEmpty() || pass.isEmpty() || passretype.isEmpty()) {
                        _otptxt.setError("Please enter all data");
                    } else {
                        // Clears an error left from an earlier failed attempt.
                        _otptxt.setError(null);
                        // Exact, case-sensitive match: "abc" and "abc " differ, so no request is
                        // sent.
                        if(!pass.toString().equals(passretype.toString())){
                            _passwordretype.setError("Please enter same password!");
                        }
                        else{
                            VerifyOTP(OTPMY,pass,mobileemail);
                        }
                    }
                }
            });
            _btn_backtologin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ForgetActivity.this, LoginActivity.class);
                    // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and
                    // the activities above it, this one included, are finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });


        }catch (Exception e1){
            Log.d(TAG,e1.toString());
        }



    }
    /**
     * Posts the reset to Basefn.strurlapi. The dialog shown here is hidden on both the success and
     * error callbacks; an error also says "Connection Error".
     */
    public void VerifyOTP(final String OTPMY, final String Passw,final String mobileno) {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Basefn.strurlapi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // getString throws JSONException when "tyv" or "msg" is missing, which lands
                    // in the catch below.
                    if (obj.getString("tyv").equals("s")) {
                        Toast
                                .makeText(ForgetActivity.this,
                                        obj.getString("msg").toString(), Toast.LENGTH_LONG)
                                .show();

                        // Only a success reply leaves this screen; a failure reply keeps the user
                        // here to retry.
                        Intent i = new Intent(ForgetActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
                        Toast
                                .makeText(ForgetActivity.this,
                                        obj.getString("msg").toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON shows no message at all.
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog is hidden whether or not parsing
                // succeeded.
                ova.closeDB();
                hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ova.closeDB();
                hideDialog();
                Toast.makeText(ForgetActivity.this, "Connection Error", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body; "cmd" selects the server action.
                Map<String, String> params = new HashMap<String, String>();
                params.put("cmd", "Forget_Password_Change");
                params.put("otp", OTPMY);
                params.put("newpass", Passw);
                params.put("mobileno", mobileno);
                ova.closeDB();
                return params;
            }
        };
        // 57500 is Volley's initial timeout in milliseconds (57.5 s), combined with the default
        // retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                57500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every submit reaches the server.
        strReq.setShouldCache(false);
        // Adding request to request queue
        MyVolley.getInstance(this).addToRequestQueue(strReq);
    }

    /**
     * Sending Resend OTP Code
     * */
    public void SendOTP() {
        // Asks for a new OTP. Only a success reply or an error shows a message; other replies just
        // hide the dialog.
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Basefn.strurlapi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("tyv").equals("s")) {
                        Toast
                                .makeText(ForgetActivity.this,
                                        obj.getString("msg").toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ova.closeDB();
                hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ova.closeDB();
                hideDialog();
                Toast.makeText(ForgetActivity.this, "Connection Error", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("cmd", "Resend_Otp");
                // The token is added only when the stored login map is non-empty; otherwise only
                // "cmd" is posted.
                HashMap<String, String> user=ova.GetLoginHT();
                if (user.size() > 0) {
                    params.put("token", user.get("token"));
                }
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                57500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        // Adding request to request queue
        MyVolley.getInstance(this).addToRequestQueue(strReq);
    }




    private void showDialog() {
        // The message is reset on each call, but show is skipped when the dialog is already
        // visible, so two overlapping requests share one dialog.
        pDialog.setMessage("Processing ...");
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        // Checking isShowing makes a second hideDialog call harmless, since both callbacks of a
        // request and overlapping requests may each call it.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
