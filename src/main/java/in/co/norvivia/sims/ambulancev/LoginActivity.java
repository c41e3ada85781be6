/*
 * Login screen that sends an already "Active" stored login straight to the map and otherwise
 * exchanges the typed credentials for a stored session. A login runs Mvodel.loginuser in the
 * LongTask background task. The reply then either stores the user and opens the map, stores the
 * token and status and opens the OTP screen, or shows the server's message. The forgot-password
 * link posts Forget_Password through the shared Volley queue and opens ForgetActivity. One
 * non-cancelable progress dialog serves both flows: it is shown before each request and dismissed
 * in every reply or error path.
 */
package in.co.norvivia.sims.ambulancev;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.norvivia.sims.ambulancev.Activity.MapsActivity;
import in.co.norvivia.sims.ambulancev.Mclass.Basefn;
import in.co.norvivia.sims.ambulancev.Mclass.Mvodel;
import in.co.norvivia.sims.ambulancev.Mclass.MyVolley;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen, reached after every start. It fills the emergency reasons, skips ahead on a stored
 * Active login, and links to sign-up and the password reset.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    public VELOSoftwareSolutionsDBAccess ova;
    EditText _emailText;
    EditText _passwordText;
    Button _loginButton;
    TextView _signupLink;
    TextView _forgetLink;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ova = new VELOSoftwareSolutionsDBAccess(this);
        // The booking form's reasons spinner reads this table.
        ova.insertemergency(new JSONObject());
        _emailText = (EditText) findViewById(R.id.input_email);
        _passwordText = (EditText) findViewById(R.id.input_password);
        _loginButton = (Button) findViewById(R.id.btn_login);
        _signupLink = (TextView) findViewById(R.id.link_signup);
        _forgetLink = (TextView) findViewById(R.id.link_forget);
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot hide it while a request runs. Only the reply and
        // error handlers dismiss it.
        pDialog.setCancelable(false);
        // finish() inside checklogin does not stop onCreate, so the listeners below are still
        // attached on a screen that is closing.
        checklogin();
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        _signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });
        _forgetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = _emailText.getText().toString();
                // The email field doubles as the mobile-number box for the reset. When it is
                // empty, an inline error is shown and nothing is sent.
                if (mobile.isEmpty()) {
                    _emailText.setError("Please enter your mobile");
                } else {
                    _emailText.setError(null);
                    ForgetPassword(mobile);
                }
            }
        });
    }

    public void checklogin() {
        HashMap<String, String> user = ova.GetLoginHT();
        // Calling equals on the constant is null-safe, so a row with no "status" value simply does
        // not count as logged in.
        if (user.size() > 0 && "Active".equals(user.get("status"))) {
            Intent intent = new Intent(this, MapsActivity.class);
            startActivity(intent);
            finish();
        }
        ova.closeDB();
    }

    public void login() {
        Log.d(TAG, "Login");
        if (validate()) {
            try {
                // A new LongTask is created per click, because an AsyncTask instance can be
                // executed only once.
                new LongTask(this).execute();
            } catch (Exception ev) {
                Toast.makeText(getBaseContext(), ev.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean validate() {
        // Both fields are checked even when the first one fails, so both errors can show together.
        boolean valid = true;
        if (_emailText.getText().toString().isEmpty()) {
            _emailText.setError("Please enter your email or mobile");
            valid = false;
        } else {
            _emailText.setError(null);
        }
        if (_passwordText.getText().toString().isEmpty()) {
            _passwordText.setError("Please enter a password");
            valid = false;
        } else {
            _passwordText.setError(null);
        }
        return valid;
    }

    /**
     * Asks the server to send an OTP to the mobile, then opens ForgetActivity for it.
     */
    public void ForgetPassword(final String mobileno) {
        // Shown before the request is queued. Both the response and error listeners dismiss it.
        pDialog.setMessage("Processing ...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Basefn.strurlapi,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("tyv").equals("s")) {
                        Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
                        // ForgetActivity receives the number the reset code was sent to.
                        intent.putExtra("mobileno", mobileno);
                        startActivity(intent);
                    } else {
                        Toast.makeText(LoginActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // Any Volley failure, including a timeout after the retries, ends with the same
                // generic message.
                Toast.makeText(LoginActivity.this, "Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cmd", "Forget_Password");
                params.put("mobileno", mobileno);
                return params;
            }
        };
        // Allows 57500 ms per attempt with Volley's default retry count and backoff multiplier,
        // the same settings as the history request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(57500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        MyVolley.getInstance(this).addToRequestQueue(strReq);
    }

    /**
     * Sends the login off the UI thread. The reply travels in the jsonObject field.
     */
    public class LongTask extends AsyncTask<Void, Void, Boolean> {
        private Context ctx;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * thread's writes visible to the later callback. It stays null when loginuser throws or
         * returns text that is not JSON.
         */
        private JSONObject jsonObject;

        public LongTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Authenticating...");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The login call and the JSON parse both run on the background thread. Any failure
                // is only logged here and is handled in onPostExecute.
                Mvodel obf = new Mvodel(getApplicationContext());
                jsonObject = new JSONObject(obf.loginuser(_emailText.getText().toString(), _passwordText.getText().toString()));
            } catch (Exception ev) {
                Log.v(TAG, ev.toString());
            }
            // The returned Boolean carries nothing. onPostExecute decides the outcome from
            // jsonObject alone.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Guarded, because the dialog may already be gone, for example if the window was torn
            // down.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                // trim tolerates whitespace around the flag; "s" means the credentials were
                // accepted.
                String tyv = jsonObject.getString("tyv").trim();
                if (tyv.equals("s")) {
                    // "mydata" is a JSON object sent as a string, so it is parsed again before
                    // being stored.
                    ova.insertuser(new JSONObject(jsonObject.getString("mydata")));
                    ova.closeDB();
                    Intent intent = new Intent(LoginActivity.this, MapsActivity.class);
                    // CLEAR_TOP plus finish removes the login screen, so pressing back on the map
                    // does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (jsonObject.getString("msg").trim().equals("OTP Not verified Yet!")) {
                    JSONObject jsnobjmydata = new JSONObject(jsonObject.getString("mydata"));
                    // Keeps only the token and the server's status. The OTP screen can use the
                    // token, while a status other than "Active" stops checklogin from skipping to
                    // the map.
                    ova.insertusernototp(jsnobjmydata.get("token").toString(), jsnobjmydata.get("status").toString());
                    ova.closeDB();
                    Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // This screen is not finished here, so backing out of the OTP screen returns
                    // to login.
                    startActivity(intent);
                } else {
                    Toast.makeText(ctx, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(ctx, "Connection Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
