/*
 * Checks the stored login, then polls the local live-booking rows to decide which screen comes
 * next. onCreate calls checklogin, which opens LoginActivity and finishes when a stored login is
 * not Active; otherwise it sets up the toolbar and starts runnableCode on the main-thread handler.
 * Each run walks the rows from GetLive. A row with an empty column 1 starts a LongTaskDriver for
 * its booking id, while a non-empty one stops polling and opens LiveTrackActivity. The runnable,
 * the task and the lifecycle methods share the cal flag and the tmr delay, and clearing cal stops
 * the next repost.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import in.co.norvivia.sims.ambulancev.LoginActivity;
import in.co.norvivia.sims.ambulancev.Mclass.Mvodel;
import in.co.norvivia.sims.ambulancev.R;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay before the next poll. It is 1000 ms only for the first repost, because every run then
     * sets it to 30000. Trace: run one at t=0 reposts after 1000 ms, run two at about 1 s reposts
     * after 30000 ms, and later runs follow 30 s apart.
     */
    public int tmr = 1000;
    /**
     * While true, each run reposts itself. It is set false by the toolbar, a back press,
     * onDestroy, a tracked row, and a driver reply with tyv s.
     */
    public boolean cal = true;
    public VELOSoftwareSolutionsDBAccess ova;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashtmp);

        ova = new VELOSoftwareSolutionsDBAccess(this);
        // May start LoginActivity and finish; then neither the toolbar nor polling is set up.
        checklogin();
        if (isFinishing()) return;

        Toolbar toolbara = (Toolbar) findViewById(R.id.toolbarsplash);
        setSupportActionBar(toolbara);
        getSupportActionBar().setTitle("SIMS Ambulance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbara.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cal = false;
                Intent intent = new Intent(SplashActivity.this, BookingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        try {
            tmr = 1000;
            Caller();
        } catch (Exception ev) {
            if (ev != null) {
                Toast.makeText(getBaseContext(), ev.toString(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(), "Please try again, Location not updated", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void checklogin() {
        final HashMap<String, String> user = ova.GetLoginHT();
        if (user.size() > 0) {
            // A login that is Active, or an empty login map, keeps the user here and lets onCreate
            // go on.
            if (!user.get("status").equals("Active")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
        ova.closeDB();
    }

    Handler handler = new Handler();
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            Log.v("SplashActivity", "Caller Running ASYN task");
            try {
                // The query and the walk share one try, so any failure skips the rest of this
                // pass. The repost below still runs, so polling continues.
                Cursor arylive = ova.GetLive();
                arylive.moveToFirst();
                while (arylive.isAfterLast() == false) {
                    String bookingid = arylive.getString(7);
                    if (arylive.getString(1).equals("")) {
                        // One lookup is started per pending row on each pass, so a row still
                        // unanswered 30 s later gets a second task.
                        LongTaskDriver ltask = new LongTaskDriver(bookingid, SplashActivity.this);
                        StartAsyncTaskInParallel(ltask);
                    } else {
                        cal = false;
                        // Clears pending runs and stops at this row, so tracking opens once.
                        handler.removeCallbacksAndMessages(null);
                        Intent intent = new Intent(SplashActivity.this, LiveTrackActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    arylive.moveToNext();
                }
                arylive.close();
            } catch (Exception ev) {

            }

            if (cal == true) {
                handler.postDelayed(runnableCode, tmr);
            }
            tmr = 30000;
        }
    };

    public void Caller() {
        handler.post(runnableCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cal = false;
        handler.removeCallbacks(runnableCode);
    }

    /**
     * Asks for the driver allocated to one booking. The parsed reply is kept in jsndriver and
     * handled on the main thread, where it may stop polling and leave this screen.
     */
    public class LongTaskDriver extends AsyncTask<Void, Void, Boolean> {

        private String TAG = "LongTask.java";

        public String Tbookingid = "";
        private Context ctx;
        private JSONObject jsndriver;

        public LongTaskDriver(String bookingid, Context ctx) {
            Tbookingid = bookingid;
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // runs on the worker thread: fetches the driver allocated to the booking
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Mvodel omdl = new Mvodel(getApplicationContext());
                jsndriver = new JSONObject(omdl.GetAllocatedDriver(Tbookingid));

            } catch (Exception ev) {
                Log.v(TAG, ev.toString());

            }
            // onPostExecute does not read this value; the outcome travels through jsndriver.
            return false;
        }

        //after executing the code in the thread this method will be called
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // If the lookup threw, jsndriver is still null, so this line throws and the catch
                // shows Connection Error. A tyv other than s does nothing and leaves polling
                // running.
                if (jsndriver.getString("tyv").trim().equals("s")) {

                    cal = false;
                    handler.removeCallbacks(runnableCode);
                    if (jsndriver.has("mydata")) {
                        JSONObject mydata = new JSONObject(jsndriver.getString("mydata"));
                        ova.Update_Driver(mydata.getString("vehicleno"), mydata.getString("driverphone"), Tbookingid);
                        Intent intent = new Intent(SplashActivity.this, LiveTrackActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // A success reply without mydata clears the live rows and sends the user
                        // back to the map.
                        ova.deletelive();
                        Intent intent = new Intent(SplashActivity.this, MapsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (Exception ev) {
                Toast.makeText(ctx, "Connection Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press moves the whole task to the background and consumes the event. The
        // activity stays alive and cal is left as it is.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            moveTaskToBack(true);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        cal = false;
        moveTaskToBack(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void StartAsyncTaskInParallel(LongTaskDriver task) {
        // From Honeycomb on, plain execute runs tasks one after another, so the thread pool lets
        // lookups for several bookings run side by side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else
            task.execute(new Void[0]);
    }
}
