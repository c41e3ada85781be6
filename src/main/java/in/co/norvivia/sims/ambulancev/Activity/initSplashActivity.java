/*
 * Shows the logo, checks whether the GPS location provider is on, and then runs checklogin.
 * checklogin animates the location image and opens LoginActivity after 2500 ms. With GPS off, a
 * dialog offers the location settings, and either button still calls checklogin; with GPS on,
 * checklogin is called straight away.
 */
package in.co.norvivia.sims.ambulancev.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.co.norvivia.sims.ambulancev.LoginActivity;
import in.co.norvivia.sims.ambulancev.R;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

public class initSplashActivity extends Activity {

    private static final String TAG = "initSplashActivity";
    /**
     * img_location is animated by checklogin, while img_splash_screen only receives the logo.
     */
    ImageView img_splash_screen, img_location;
    TranslateAnimation translation;
    public VELOSoftwareSolutionsDBAccess ova;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            img_splash_screen = (ImageView) findViewById(R.id.img_splash_screen);
            img_location = (ImageView) findViewById(R.id.img_location);
            ova = new VELOSoftwareSolutionsDBAccess(this);
            Picasso.with(this).load(R.drawable.logo).into(img_splash_screen);

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            try {
                // If this check throws, gps_enabled stays false and the settings dialog is shown.
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            Log.d("gps_enabled", "gps_enabled = " + gps_enabled);

            if (!gps_enabled) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Improve location accurancy?");
                dialog.setMessage("This app wants to change your device setting:");
                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // checklogin runs right after the settings screen is launched, so the 2500
                        // ms timer counts down while the user is in settings.
                        startActivityForResult(myIntent, 1);
                        checklogin();
                    }

                });
                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        checklogin();
                    }
                });
                dialog.show();
            } else {
                checklogin();
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * checklogin uses the display width as the drop distance.
     */
    public int getDisplayWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public void checklogin() {
        // Drops the image straight down by 73% of the display width. On a 1080 px wide screen that
        // is 1080 × 0.73 = 788.4 px.
        translation = new TranslateAnimation(0, 0,0, getDisplayWidth()*.73f);
        // Starts 500 ms in and lasts 2000 ms, so it ends at 2500 ms, the same moment the handlers
        // below open LoginActivity. Fill-after keeps the image at its end position until then.
        translation.setStartOffset(500);
        translation.setDuration(2000);
        translation.setFillAfter(true);
        translation.setInterpolator(new BounceInterpolator());

        img_location.startAnimation(translation);
        try {
            // If GetLogin throws, the error is only logged and no LoginActivity is scheduled, so
            // the splash stays up.
            Cursor rs = ova.GetLogin();
            // Both branches open LoginActivity after 2500 ms and close the cursor.
            if (rs.getCount() > 0) {
                rs.close();

                // new Handler() binds to the calling thread's looper, which is the main thread for
                // both callers.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(initSplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2500);

            } else {
                rs.close();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(initSplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2500);
            }
            // Closed at once, since the delayed runnables do not use the database.
            ova.closeDB();

        } catch (Exception ev) {
            Log.d(TAG, ev.toString());
        }
    }
}
