/*
 * Registration screen: it collects name, age, gender, mobile, email, password, address, landmark
 * and city, checks the required ones, and sends them through Mvodel.signupuser in a LongTask. The
 * task reads the fields itself and parses the server reply into jsonObject. Once it finishes, it
 * routes on "tyv" and "msg": an unverified registration stores the token and opens OTPActivity, a
 * success opens LoginActivity, and other errors are toasted. The signup button stays disabled from
 * the tap until that reply is handled. Two other controls lead back to login or open a web page.
 */
package in.co.norvivia.sims.ambulancev;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import in.co.norvivia.sims.ambulancev.Mclass.Mvodel;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    private static final String TAG = "SignupActivity";
    /**
     * Local store, used only once a reply says the OTP is still pending; it is closed right after
     * the insert.
     */
    public VELOSoftwareSolutionsDBAccess ova;
    @InjectView(R.id.name) EditText _name;
    @InjectView(R.id.age) EditText _age;
    @InjectView(R.id.mobile) EditText _mobile;
    @InjectView(R.id.email) EditText _email;
    @InjectView(R.id.password) EditText _password;
    @InjectView(R.id.address) EditText _address;
    @InjectView(R.id.landmark) EditText _landmark;
    @InjectView(R.id.city) EditText _city;
    @InjectView(R.id.btn_login) Button _loginButton;
    @InjectView(R.id.btn_signupnew) Button _SignupButton;
    @InjectView(R.id.link_signup) TextView _signupLink;
    /**
     * Found with findViewById rather than by injection. validate needs one of its children
     * checked, and LongTask reads that button's label as the gender.
     */
    private RadioGroup radioSexGroup;
    private RadioButton radioSexButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ova = new VELOSoftwareSolutionsDBAccess(this);
        ButterKnife.inject(this);
        radioSexGroup = (RadioGroup) findViewById(R.id.gender);
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        _SignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Signup();
            }
        });
        _signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web address in whichever app handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example"));
                startActivity(browserIntent);
            }
        });
    }
    public void Signup(){
        Log.d(TAG, "Login");
        // Only name, mobile, password and gender are required. Age, email, address, landmark and
        // city may be empty. validate checks all four even after one fails, so every error shows
        // at once.
        if (validate()) {
            try{
                // Enabled again when the reply arrives, so a second tap can't send a duplicate.
                _SignupButton.setEnabled(false);
                // execute runs onPreExecute on this thread, then doInBackground off it, then
                // onPostExecute back on this thread.
                LongTask l= new LongTask("parameterusebycomma",this);
                l.execute();
            }catch(Exception ev){
                Toast.makeText(getBaseContext(),ev.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Returns true only if name, mobile and password are non-empty and a gender is checked. Field
     * errors are set or cleared on every call, while a missing gender is reported by a toast.
     */
    public boolean validate() {
        boolean valid = true;
        String name = _name.getText().toString();
        String age = _age.getText().toString();
        String email = _email.getText().toString();
        String mobile = _mobile.getText().toString();
        String password = _password.getText().toString();
        String address = _address.getText().toString();
        String landmark = _landmark.getText().toString();
        String city = _city.getText().toString();

        if (name.isEmpty()) {
            _name.setError("Please enter a name");
            valid = false;
        } else {
            _name.setError(null);
        }
        if (mobile.isEmpty()) {
            _mobile.setError("Please enter a mobile");
            valid = false;
        } else {
            _mobile.setError(null);
        }
        if (password.isEmpty()) {
            _password.setError("Please enter a password");
            valid = false;
        } else {
            _password.setError(null);
        }
        // RadioGroup reports -1 when no button is checked.
        if (radioSexGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getBaseContext(), "Please select a gender", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; any other item goes to the default
        // handling.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs one signup call: it shows a progress dialog and calls the server off the main thread.
     * Back on the main thread, it re-enables the button and acts on the reply. The outcome travels
     * through jsonObject; doInBackground always returns false, and onPostExecute only passes that
     * to super.
     */
    public class LongTask extends AsyncTask<Void, Void, Boolean>{

        private String TAG="LongTask.java";
        private Context ctx;
        private ProgressDialog p;
        /**
         * Parsed reply. It stays null when signupuser or the parsing throws, which sends
         * onPostExecute into its Connection Error branch.
         */
        private JSONObject jsonObject;

        public LongTask(String strpara,Context ctx){
            Log.v(TAG,"Backgound Begin");
            this.ctx=ctx;
            p=new ProgressDialog(ctx);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            p.setMessage("Authenticating...");
            p.setIndeterminate(true);
            p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            p.show();
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                p.setProgress(20);
                String name = _name.getText().toString();
                String age = _age.getText().toString();
                // validate has made sure that a gender is chosen.
                int selectedId = radioSexGroup.getCheckedRadioButtonId();
                radioSexButton = (RadioButton) findViewById(selectedId);
                String gender = radioSexButton.getText().toString();
                String email = _email.getText().toString();
                String mobile = _mobile.getText().toString();
                String password = _password.getText().toString();
                String address = _address.getText().toString();
                String landmark = _landmark.getText().toString();
                String city = _city.getText().toString();
                Mvodel obf=new Mvodel(getApplicationContext());
                p.setProgress(30);
                // signupuser returns the reply as text; any failure here is only logged and leaves
                // jsonObject unset.
                jsonObject=new JSONObject(obf.signupuser(name, age,gender,mobile,email,password, address,landmark,city));
                p.setProgress(90);
            }catch(Exception ev){
                Log.v(TAG,ev.toString());
            }
            return  false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            p.setProgress(100);
            if (p.isShowing()){
                p.dismiss();
            }
            // Re-enabled before the reply is checked, so every outcome, failure included, allows
            // another attempt.
            _SignupButton.setEnabled(true);
            try{
                // Registered but not yet verified: keep the token and continue to OTP entry
                if(jsonObject.getString("tyv").trim().equals("e")&&jsonObject.getString("msg").trim().equals("OTP Not verified Yet!")) {
                    Log.v(TAG, "Reg Success,waiting OTP");
                    JSONObject jsnobjmydata= new JSONObject(jsonObject.getString("mydata"));
                    ova.insertusernototp(jsnobjmydata.get("token").toString(),jsnobjmydata.get("status").toString());
                    ova.closeDB();

                    Intent intent = new Intent(SignupActivity.this, OTPActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if(jsonObject.getString("tyv").trim().equals("e")) {
                    Log.v(TAG, "Login Success");
                    Toast.makeText(ctx, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else if(jsonObject.getString("tyv").trim().equals("s")){
                    Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }catch(Exception e){
                try{
                    _loginButton.setEnabled(false);
                    _loginButton.setEnabled(true);
                }catch(Exception evc){
                    Toast.makeText(getBaseContext(),evc.toString(), Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(ctx,"Connection Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
