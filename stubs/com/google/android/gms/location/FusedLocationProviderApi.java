// Stand-in for Google Play services: see README.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/** Hands on to the device's network provider, the balanced-power one. */
public class FusedLocationProviderApi {

    public static final String KEY_LOCATION_CHANGED = LocationManager.KEY_LOCATION_CHANGED;

    /**
     * Neither method checks for a connected client, unlike Play services, which throws
     * IllegalStateException.
     */
    public Location getLastLocation(GoogleApiClient client) {
        return client.getContext().getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent intent) {
        client.getContext().getSystemService(LocationManager.class)
                .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.mBuilder.build(), intent);
    }
}
