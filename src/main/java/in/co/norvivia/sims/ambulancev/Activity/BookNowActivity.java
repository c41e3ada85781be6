/*
 * Collects a person's details for a booking and sends them to a server on a background task.
 * onCreate binds the views and checks the stored login status. It then fills three spinners whose
 * first entry is a disabled prompt and copies the address and coordinates from the launching
 * Intent into fields. A click on the book button runs validate, then a LongTask that reads the
 * form, calls Mvodel.booknow and parses the reply as JSON. If the reply's tyv is not "e", the
 * returned mydata is stored through the local database and SplashActivity starts; otherwise the
 * server's msg is shown.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import in.co.norvivia.sims.ambulancev.LoginActivity;
import in.co.norvivia.sims.ambulancev.Mclass.Mvodel;
import in.co.norvivia.sims.ambulancev.R;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BookNowActivity extends AppCompatActivity {
    public static final String tempname = "VEl";
    private static final String TAG = "SignupActivity";
    Spinner spinner, _breath;
    Spinner _conscious;
    /**
     * Created in onCreate and shared by checklogin, the cancel button, the emergency spinner's
     * labels and LongTask, which passes it to GetToken and Insertbookingid.
     */
    public VELOSoftwareSolutionsDBAccess ova;
    /**
     * Address parts from the launching Intent. Each stays "" when its extra is empty, and all
     * three go to booknow as they are.
     */
    public String saddress = "";
    public String sarea = "";
    public String scity = "";
    /**
     * Filled from the lat, lng, book_lat and book_lng extras and sent with the booking; each stays
     * 0.0 when its extra is absent or is never read.
     */
    public double lat = 0.0;
    public double lng = 0.0;
    public double book_lat = 0.0f;
    public double book_lng = 0.0f;
    @InjectView(R.id.name)
    EditText _name;
    @InjectView(R.id.age)
    EditText _age;
    @InjectView(R.id.callfrom)
    EditText _callfrom;
    @InjectView(R.id.peoplehurt)
    EditText _peoplehurt;
    @InjectView(R.id.btn_booknow)
    Button _btnbooknow;
    @InjectView(R.id.btn_book_back)
    Button _btn_book_back;
    @InjectView(R.id.btn_book_cancel)
    Button _btn_book_cancel;
    /**
     * validate requires a checked button in this group, and LongTask sends that button's text as
     * the gender.
     */
    private RadioGroup radioSexGroup;
    private RadioButton radioSexButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, which finds the annotated views in it;
        // the listeners below rely on those fields being non-null.
        setContentView(R.layout.activity_book);
        ova = new VELOSoftwareSolutionsDBAccess(this);
        ButterKnife.inject(this);
        // If this starts LoginActivity and calls finish, onCreate still runs to its end, because
        // finish does not stop the current method.
        checklogin();
        Toolbar toolbara = (Toolbar) findViewById(R.id.toolbarbooknow);
        setSupportActionBar(toolbara);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MapsActivity to the front and closes the
        // activities above it in the task, this one included when MapsActivity lies below it.
        toolbara.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookNowActivity.this, MapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        radioSexGroup = (RadioGroup) findViewById(R.id.gender);
        _btnbooknow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BookNow();
            }
        });
        // Adds no flag and does not finish, so a new MapsActivity is pushed on top and this form
        // stays on the back stack.
        _btn_book_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookNowActivity.this, MapsActivity.class);
                startActivity(intent);
            }
        });
        _btn_book_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls deletelive on ova before returning to MapsActivity, then finishes this
                // activity so back does not reopen the form.
                ova.deletelive();
                Intent intent = new Intent(BookNowActivity.this, MapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        spinner = (Spinner) findViewById(R.id.emergency);
        _conscious = (Spinner) findViewById(R.id.conscious);
        _breath = (Spinner) findViewById(R.id.breath);
        // Emergency labels come from the local database; the adapter below treats the first label
        // as the prompt.
        List<String> labels = ova.getAllLabels();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, labels) {
            @Override
            public boolean isEnabled(int position) {
                // Position 0 cannot be picked from the drop-down, but it is still the initial
                // selection, so LongTask sends the prompt text if the user never chooses.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Only the drop-down rows get white text on #3F51B5; the closed spinner uses the
                // adapter's normal view.
                tv.setBackgroundColor(Color.parseColor("#3F51B5"));
                tv.setTextColor(Color.parseColor("#ffffff"));
                return view;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Index 0 is the question, shown as the disabled prompt, and indexes 1 and 2 are the
        // answers sent as conscious and breath.
        String[] conc = {"Is the person conscious?", "Yes", "No"};
        String[] brea = {"Is the person breathing?", "Yes", "No"};
        // Copying into ArrayLists gives the adapters resizable lists instead of the fixed-size
        // lists that Arrays.asList returns.
        List<String> lstcon = new ArrayList<String>(Arrays.asList(conc));
        List<String> lstbreath = new ArrayList<String>(Arrays.asList(brea));
        ArrayAdapter<String> spinnerArrayAdaptercon = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lstcon) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setBackgroundColor(Color.parseColor("#3F51B5"));
                tv.setTextColor(Color.parseColor("#ffffff"));
                return view;
            }
        };
        spinnerArrayAdaptercon.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        _conscious.setAdapter(spinnerArrayAdaptercon);

        ArrayAdapter<String> spinnerArrayAdapterbre = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lstbreath) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setBackgroundColor(Color.parseColor("#3F51B5"));
                tv.setTextColor(Color.parseColor("#ffffff"));
                return view;
            }
        };
        spinnerArrayAdapterbre.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        _breath.setAdapter(spinnerArrayAdapterbre);
        // getStringExtra returns null for an absent extra, so a missing Address, Area or City
        // throws here. The catch then shows the exception and skips every read after it, leaving
        // those fields at their defaults.
        try {
            if (!getIntent().getStringExtra("Address").isEmpty())
                saddress = getIntent().getStringExtra("Address");
            if (!getIntent().getStringExtra("Area").isEmpty())
                sarea = getIntent().getStringExtra("Area");
            if (!getIntent().getStringExtra("City").isEmpty())
                scity = getIntent().getStringExtra("City");
            Intent receiveIntent = getIntent();
            lat = receiveIntent.getDoubleExtra("lat", 0.0);
            lng = receiveIntent.getDoubleExtra("lng", 0.0);
            book_lat = receiveIntent.getDoubleExtra("book_lat", 0.0);
            book_lng = receiveIntent.getDoubleExtra("book_lng", 0.0);
        } catch (Exception ex)
        {

            if (ex != null) {
                Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getBaseContext(), "Please try again, Location not updated", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Every click that passes validate() starts a LongTask; the button stays disabled until its
     * reply arrives.
     */
    public void BookNow() {
        Log.d(TAG, "Login");

        if (!validate()) {
            return;
        }
        try {
            // Disabled before the task is built; if building or executing it throws, the catch
            // shows the error and the button stays disabled.
            _btnbooknow.setEnabled(false);
            // The string argument is accepted by the constructor but not stored.
            LongTask t1 = new LongTask("parameterusebycomma", this);
            t1.execute();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the gender choice is checked, and getCheckedRadioButtonId returns -1 when no button is
     * checked. Empty text fields and spinners still on their prompt are sent unchanged.
     */
    public boolean validate() {
        if (radioSexGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getBaseContext(), "Please select a gender", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }




    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my, menu);
        return true;
    }

    /**
     * action_settings is consumed with no action, and every other item goes to the superclass. The
     * toolbar's up arrow is handled by the navigation listener set in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * As an inner class, the task reads the activity's views and fields directly. Its progress
     * dialog belongs to the Context it is given, which BookNow passes as this activity.
     */
    public class LongTask extends AsyncTask<Void, Void, Boolean> {
        private String TAG = "LongTask.java";
        private ProgressDialog progressDialog;
        private Context ctx;
        /**
         * Set only when a reply parses; any failure in doInBackground leaves it null, and
         * onPostExecute reads it on the UI thread after doInBackground returns.
         */
        private JSONObject jsonObject;

        public LongTask(String strpara, Context ctx) {
            Log.v(TAG, "Backgound Begin");
            this.ctx = ctx;
            // Built here, on the thread that creates the task, which in BookNow is the UI thread
            // of the click handler.
            progressDialog = new ProgressDialog(this.ctx);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Authenticating...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                progressDialog.setProgress(20);
                // Every form value is read when the task runs, not when the button was clicked, so
                // edits made in between are sent.
                String name = _name.getText().toString();
                String age = _age.getText().toString();
                int selectedId = radioSexGroup.getCheckedRadioButtonId();
                // The id that validate found checked is resolved to its RadioButton, whose label
                // text becomes the gender.
                radioSexButton = (RadioButton) findViewById(selectedId);
                String gender = radioSexButton.getText().toString();
                String emergency = spinner.getSelectedItem().toString();
                String callfrom = _callfrom.getText().toString();
                String peoplehurt = _peoplehurt.getText().toString();
                String conscious = _conscious.getSelectedItem().toString();
                String breath = _breath.getSelectedItem().toString();
                Mvodel model = new Mvodel(getApplicationContext());
                progressDialog.setProgress(30);
                // The value GetToken returns for ova is passed first, followed by the form values,
                // the address parts and the four coordinates in order. The reply must be a JSON
                // object string, or the constructor throws and jsonObject stays null.
                jsonObject = new JSONObject(model.booknow(model.GetToken(ova), name, age, gender, emergency, callfrom, peoplehurt, conscious, breath, saddress, sarea, scity, lat, lng, book_lat, book_lng));
                progressDialog.setProgress(90);
            } catch (Exception e) {
                // Any failure here, such as a null spinner item, leaves jsonObject null.
                // onPostExecute then reports it as "Connection Error".
                Log.v(TAG, e.toString());
            }
            // Always returns false; onPostExecute ignores this flag and decides from jsonObject.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.setProgress(100);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Re-enabled before the reply is examined, so the form can be resent after a rejection
            // or a connection error.
            _btnbooknow.setEnabled(true);
            try {
                // A tyv of "e" after trimming marks a rejected booking, with its reason in msg;
                // any other tyv counts as success. A null jsonObject or a missing key throws into
                // the catch, which shows "Connection Error" followed by the exception text.
                if (jsonObject.getString("tyv").trim().equals("e")) {
                    Log.v(TAG, "Book Failed");
                    Toast.makeText(ctx, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Log.v(TAG, "Book Success");
                    Mvodel model = new Mvodel(getApplicationContext());
                    // mydata is stored through ova before SplashActivity starts, and this activity
                    // is then finished so back does not return to the filled form.
                    model.Insertbookingid(ova, jsonObject.getString("mydata"));

                    Intent intent = new Intent(BookNowActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                Toast.makeText(ctx, "Connection Error" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Starts LoginActivity only when a stored login exists and its status is not exactly "Active".
     * With no stored row the user stays on this screen, and closeDB runs afterwards either way.
     */
    public void checklogin() {
        HashMap<String, String> user = ova.GetLoginHT();
        if (user.size() > 0) {
            if (!user.get("status").equals("Active")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
        ova.closeDB();
    }
}
