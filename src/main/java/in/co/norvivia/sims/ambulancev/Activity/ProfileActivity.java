/*
 * Shows and edits the signed-in user's profile and password against one remote API. onCreate binds
 * the views, reads the stored login from the local database and keeps its token only if the login
 * status is Active, then loads the profile and wires the two buttons. All three requests are
 * Volley POSTs to the same URL, told apart by their cmd parameter and each carrying the token.
 * Replies are JSON objects in which tyv equal to s marks success and msg carries the text shown to
 * the user. A successful profile edit reloads the profile so the fields show what the server
 * holds.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.norvivia.sims.ambulancev.Mclass.Basefn;
import in.co.norvivia.sims.ambulancev.Mclass.MyVolley;
import in.co.norvivia.sims.ambulancev.R;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Local database access, used once in onCreate to read the stored login and closed straight
     * after.
     */
    VELOSoftwareSolutionsDBAccess ova;
    /**
     * Created in onCreate as not cancellable, so once shown it stays up until hideDialog runs. It
     * is shared by ChangePass and Update.
     */
    private ProgressDialog pDialog;
    @InjectView(R.id.editname)
    EditText veditname;
    @InjectView(R.id.editphone)
    EditText veditphone;
    @InjectView(R.id.editemail)
    EditText veditemail;
    @InjectView(R.id.editdoj)
    EditText veditdoj;
    @InjectView(R.id.editstatus)
    EditText veditstatus;
    @InjectView(R.id.editcurrentpass)
    EditText veditcurrentpass;
    @InjectView(R.id.editnewpass)
    EditText veditnewpass;
    @InjectView(R.id.editretypepass)
    EditText veditretypepass;
    @InjectView(R.id.btnupdate_profile)
    Button btn_profile_update;
    @InjectView(R.id.btnchange_pass)
    Button btn_profile_changepass;

    /**
     * Stays empty unless the stored login map is non-empty with status Active. This one value is
     * then sent as token by all three requests, so an empty token goes to the server when no
     * active login is stored.
     */
    String logintok = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must follow setContentView, because the injector looks up the annotated ids in the
        // layout just set; before this call the view fields are null.
        ButterKnife.inject(this);

        ova = new VELOSoftwareSolutionsDBAccess(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        Toolbar toolbara = (Toolbar) findViewById(R.id.toolbara);
        setSupportActionBar(toolbara);
        getSupportActionBar().setTitle("User Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbara.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, MapsActivity.class);
                // CLEAR_TOP brings an existing MapsActivity in the task forward and drops the
                // activities above it, this one included, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        final HashMap<String, String> user = ova.GetLoginHT();
        if (user.size() > 0) {
            if (user.get("status").equals("Active")) {
                logintok = user.get("token");
            }
        }
        // Closed before any request is sent; nothing later in this class reads the database.
        ova.closeDB();

        UserInfo(logintok);

        btn_profile_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Update(logintok);
            }
        });
        btn_profile_changepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePass(logintok);
            }
        });
    }

    private void ChangePass(final String token) {
        // The dialog is shown before validation, so each rejection branch below must hide it again
        // before its toast.
        showDialog();
        if(veditcurrentpass.getText().toString().equals("") ||veditnewpass.getText().toString().equals("") || veditretypepass.getText().toString().equals(""))
        {
            hideDialog();
            Toast.makeText(getApplicationContext(), "Please enter all password fields!", Toast.LENGTH_LONG).show();
        }
        else if(!veditnewpass.getText().toString().equals(veditretypepass.getText().toString())){
            hideDialog();
            Toast.makeText(getApplicationContext(), "Please enter same password!", Toast.LENGTH_LONG).show();
        }
        else {
            try {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Basefn.strurlapi,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Hidden first, so a reply that is not valid JSON, which only
                                // prints a stack trace, still closes the dialog.
                                hideDialog();
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // Both outcomes show the server's msg; tyv only picks the
                                    // branch, not the wording.
                                    if (obj.getString("tyv").equals("s")) {
                                        Toast.makeText(ProfileActivity.this, obj.getString("msg").toString(), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(ProfileActivity.this, obj.getString("msg").toString(), Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideDialog();
                                Toast.makeText(ProfileActivity.this, "Connection Error", Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("cmd", "Change_Password");
                        params.put("token", token);
                        params.put("oldpass", veditcurrentpass.getText().toString());
                        params.put("newpass", veditnewpass.getText().toString());
                        return params;
                    }
                };
                // 57500 ms is the initial socket timeout. DefaultRetryPolicy retries up to its
                // default count, growing the timeout by its default backoff multiplier each time.
                // Caching is off so every call reaches the server.
                int socketTimeout = 57500;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                stringRequest.setRetryPolicy(policy);
                stringRequest.setShouldCache(false);
                MyVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
            } catch (Exception ev) {

            }
        }
    }

    private void Update(final String token) {
        // Sends whatever name, phone and email are in the fields, with no local checks. Date and
        // status are display-only and are not sent.
        showDialog();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Basefn.strurlapi,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getString("tyv").equals("s")) {

                                    Toast.makeText(getApplicationContext(), obj.getString("msg").toString(), Toast.LENGTH_LONG).show();

                                    // Reloads the profile after a successful edit so the fields
                                    // show what the server stored. The hideDialog call below
                                    // closes the dialog before that reload answers.
                                    UserInfo(token);
                                } else {
                                    Toast.makeText(getApplicationContext(), obj.getString("msg").toString(), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after both the parse and the catch, so a malformed reply
                            // still closes the dialog.
                            hideDialog();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideDialog();
                            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("cmd", "Edit_User");
                    params.put("token", token);
                    params.put("name", veditname.getText().toString());
                    params.put("mobile", veditphone.getText().toString());
                    params.put("email", veditemail.getText().toString());
                    return params;
                }
            };
            // Same timeout, retry and no-cache settings as in ChangePass.
            int socketTimeout = 57500;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            stringRequest.setShouldCache(false);
            MyVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception ev) {

        }

    }

    /**
     * Fetches the profile and fills the five fields. It never shows the dialog, so it can run at
     * start-up and after Update without touching it.
     */
    private void UserInfo(final String token) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Basefn.strurlapi,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getString("tyv").equals("s")) {
                                    // mydata arrives as a string holding JSON and is parsed a
                                    // second time. Fields are filled one key at a time. If a later
                                    // key such as status is missing, the earlier fields keep their
                                    // new text and the rest keep their old text.
                                    JSONObject objmydata = new JSONObject(obj.getString("mydata"));
                                    veditname.setText(objmydata.getString("name"));
                                    veditphone.setText(objmydata.getString("mobileno"));
                                    veditemail.setText(objmydata.getString("emailid"));
                                    veditdoj.setText(objmydata.getString("create_date"));
                                    veditstatus.setText(objmydata.getString("status"));

                                } else {
                                    Toast.makeText(getApplicationContext(), obj.getString("msg").toString(), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are silent: there is no toast, and the fields keep whatever
                        // they showed before.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("cmd", "View_Profile");
                    params.put("token", token);
                    return params;
                }
            };
            int socketTimeout = 57500;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            stringRequest.setShouldCache(false);
            MyVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception ev) {

        }
    }

    /**
     * Resets the message on each call and shows the dialog only if it is not already up, so
     * overlapping actions leave a single dialog.
     */
    private void showDialog() {
        pDialog.setMessage("Updating ...");
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Does nothing when the dialog is already closed, so a path may call it more than once.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
