/*
 * Reverse-geocodes one location per intent on the IntentService worker thread and reports to the
 * ResultReceiver carried in that same intent. It sends SUCCESS_RESULT with street, area and city,
 * or FAILURE_RESULT with a message. Intents are queued and handled one at a time.
 */
package in.co.norvivia.sims.ambulancev.Mclass;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the street, area and city of a location on its own worker thread, and answers through
 * the ResultReceiver with the keys of AppUtils.LocationConstants.
 */
public class FetchAddressIntentService extends IntentService {
    private static final String TAG = "FetchAddressService";

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(AppUtils.LocationConstants.RECEIVER);
        Location location = intent.getParcelableExtra(AppUtils.LocationConstants.LOCATION_DATA_EXTRA);
        Bundle bundle = new Bundle();
        List<Address> addresses = null;
        try {
            // Asks for at most one match. Geocoder can throw, for example an IOException when no
            // geocoding backend or network is available; the exception is logged and treated as no
            // address.
            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception ev) {
            Log.d(TAG, ev.toString());
        }
        // A null list covers the exception case, and an empty list covers a position with no known
        // address. Both send the same failure message.
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString(AppUtils.LocationConstants.RESULT_DATA_KEY, "No address found");
            receiver.send(AppUtils.LocationConstants.FAILURE_RESULT, bundle);
            return;
        }
        Address address = addresses.get(0);
        // The first address line is the full street line. The sub-locality and locality may be
        // null, which the receiver turns into empty strings.
        bundle.putString(AppUtils.LocationConstants.LOCATION_DATA_STREET, address.getAddressLine(0));
        bundle.putString(AppUtils.LocationConstants.LOCATION_DATA_AREA, address.getSubLocality());
        bundle.putString(AppUtils.LocationConstants.LOCATION_DATA_CITY, address.getLocality());
        receiver.send(AppUtils.LocationConstants.SUCCESS_RESULT, bundle);
    }
}
