/*
 * Small helpers for platform checks, plus string keys and result codes for passing location
 * results between components. isLocationEnabled decides whether location is on, reading the mode
 * setting on newer releases and the allowed-provider list on older ones.
 */
package in.co.norvivia.sims.ambulancev.Mclass;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class AppUtils {

    /**
     * Each key is PACKAGE_NAME plus its own suffix, which keeps the keys distinct; SUCCESS_RESULT
     * and FAILURE_RESULT are the two result codes.
     */
    public class LocationConstants {
        public static final String PACKAGE_NAME = "in.co.norvivia.sims.simsambulancebooking.Mclass";
        public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
        public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
        public static final String LOCATION_DATA_STREET = PACKAGE_NAME + ".LOCATION_DATA_STREET";
        public static final String LOCATION_DATA_AREA = PACKAGE_NAME + ".LOCATION_DATA_AREA";
        public static final String LOCATION_DATA_CITY = PACKAGE_NAME + ".LOCATION_DATA_CITY";
        public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
        public static final int SUCCESS_RESULT = 0;
        public static final int FAILURE_RESULT = 1;
    }

    public static boolean hasLollipop() {
        // True on API level 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    // checks location mode on KitKat and above, allowed providers below
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If the setting is missing, the exception is only printed and locationMode keeps
                // its start value 0, which equals LOCATION_MODE_OFF, so the method returns false.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        }
        else
        {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // The setting is a comma-separated list of provider names; null or empty means no
            // provider is allowed.
            return !TextUtils.isEmpty(locationProviders);
        }


    }

}
