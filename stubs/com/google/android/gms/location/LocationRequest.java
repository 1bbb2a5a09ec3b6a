// Stand-in for Google Play services: see README.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY =
            android.location.LocationRequest.QUALITY_BALANCED_POWER_ACCURACY;

    /**
     * Interval starts at zero here, while a real LocationRequest defaults to one hour.
     */
    final android.location.LocationRequest.Builder mBuilder = new android.location.LocationRequest.Builder(0);

    public LocationRequest setInterval(long millis) {
        mBuilder.setIntervalMillis(millis);
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mBuilder.setMinUpdateIntervalMillis(millis);
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mBuilder.setMinUpdateDistanceMeters(meters);
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mBuilder.setQuality(priority);
        return this;
    }
}
