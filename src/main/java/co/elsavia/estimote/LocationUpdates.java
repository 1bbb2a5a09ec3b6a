/*
 * Receives each location fix that the provider's PendingIntent starts this service with. It sends
 * the fix on within the app as a local broadcast with the ON_LOCATION_CHANGE action, carrying the
 * Location as an extra.
 */
package co.elsavia.estimote;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderApi;

/**
 * LocationUpdates
 * Passes each fix from LocationManager's PendingIntent on as a local broadcast
 */
public class LocationUpdates extends IntentService {

    public LocationUpdates() {
        super(LocationUpdates.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without this extra, such as a bare service start, gives null here, and a
        // broadcast carrying a null location is still sent.
        Location location = intent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED);

        Intent event = new Intent(LocationManager.LOCATION_EVENT.ON_LOCATION_CHANGE);
        event.putExtra(LocationManager.LOCATION_EVENT.INTENT_EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }
}
