/*
 * Tracks the device location through the Google Play services fused location provider and forwards
 * each new fix to one optional listener. The constructor registers a local broadcast receiver and
 * then connects a GoogleApiClient. Once connected, it reads the last known location if fine or
 * coarse permission is granted, hands it to the listener, requests periodic updates delivered to
 * the LocationUpdates service through a cached PendingIntent, and then disconnects. After that,
 * fixes reach this class only as ON_LOCATION_CHANGE local broadcasts carrying a Location extra.
 * The receiver stores each one in mCurrentLocation and notifies the listener only when the
 * latitude or longitude differs from the stored value.
 */
package co.elsavia.estimote;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import co.elsavia.core.ILocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * LocationManager
 * Provides location-based information
 */
public class LocationManager implements ILocationManager,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = LocationManager.class.getSimpleName();

    /**
     * Requested update interval: 6 * 3600 * 1000 = 21,600,000 ms, which fits in an int. The
     * fastest interval of 60,000 ms lets fixes arrive as often as once a minute when other clients
     * trigger them.
     */
    public static final int LOCATION_UPDATE_INTERVAL = 6 * 3600 * 1000;  // 6 hours
    public static final int LOCATION_UPDATE_FASTEST_INTERVAL = 60 * 1000;  // 1 minute
    /**
     * Zero metres means no distance filter, so even a fix at the same spot is delivered.
     */
    public static final int LOCATION_SMALLEST_DISPLACEMENT = 0; // Update all locations regardless of change

    private ILocationListener mLocationListener;
    private LocationEventReceiver mLocationEventReceiver;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last location passed to the listener. It is null until the first fix, and it stays null if
     * getLastLocation finds nothing cached.
     */
    private Location mCurrentLocation;
    // Contexts
    private Context mContext;
    // Pending intents
    private PendingIntent mLocationPendingIntent;

    @Override
    public void setListener(ILocationListener listener) {
        this.mLocationListener = listener;
    }

    @Override
    public void removeListener() {
        this.mLocationListener = null;
    }

    /**
     * Uses the application context, so the receiver and the client are not tied to an activity's
     * lifetime.
     */
    public LocationManager(Application application) {
        Log.d(TAG, "Creating LocationManager");

        this.mContext = application.getApplicationContext();

        // The receiver is registered before the client connects, so it is already listening by the
        // time updates are requested in onConnected.
        registerLocationEventReceiver();

        if (mGoogleApiClient == null) {
            // Create new Google location services client
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();

            // Connect the client
            mGoogleApiClient.connect();
        }
    }

    private void registerLocationEventReceiver() {
        // Register location event receiver
        mLocationEventReceiver = new LocationEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LOCATION_EVENT.ON_LOCATION_CHANGE);
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocationEventReceiver, filter);
    }

    /**
     * Either permission is enough. If neither is granted, nothing is read or requested, but the
     * client is still disconnected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "GoogleApiClient connected");

        // Request location updates
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            // This can return null when no fix is cached, and the listener then receives null.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLocationListener != null) {
                mLocationListener.onLocationUpdate(mCurrentLocation);
            }

            // The updates target a PendingIntent rather than a callback, so the request keeps
            // running after the disconnect that follows.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, getLocationRequest(), getPendingIntent()
            );
        }

        // Disconnect Google Play services after location update
        mGoogleApiClient.disconnect();
    }

    /**
     * Only logs; the client is not reconnected here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "GoogleApiClient suspended");
    }

    /**
     * Only logs the error message; no retry or resolution is attempted.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "GoogleApiClient connection failed - " + connectionResult.getErrorMessage());
    }

    private class LocationEventReceiver extends BroadcastReceiver {

        public final String TAG = LocationEventReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "LocationEventReceiver received LocationTransitions");

            // A broadcast without this extra yields null and is ignored below.
            Location location = intent.getParcelableExtra(LOCATION_EVENT.INTENT_EXTRA_LOCATION);

            if (location != null) {
                if (LocationManager.this.mCurrentLocation == null) {
                    updateLocation(location);
                } else {
                    // Coordinates are compared with exact double equality. For example, a new fix
                    // at the same 51.5, -0.12 but with a different accuracy or time is dropped,
                    // while a change in the last decimal counts as a move.
                    if (location.getLatitude() == LocationManager.this.mCurrentLocation.getLatitude() &&
                            location.getLongitude() == LocationManager.this.mCurrentLocation.getLongitude()) {
                        Log.d(TAG, "Location is still the same");
                    } else {
                        Log.d(TAG, "Location has changed");
                        updateLocation(location);
                    }
                }
            }
        }

        private void updateLocation(Location location) {
            LocationManager.this.mCurrentLocation = location;
            if (mLocationListener != null) {
                mLocationListener.onLocationUpdate(location);
            }
        }

    }

    /**
     * A new request object is built on each call with balanced power accuracy.
     */
    private LocationRequest getLocationRequest() {
        return new LocationRequest()
                .setInterval(LOCATION_UPDATE_INTERVAL)
                .setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL)
                .setSmallestDisplacement(LOCATION_SMALLEST_DISPLACEMENT)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * The intent is created once and reused. With request code 0 and FLAG_UPDATE_CURRENT, a
     * recreated intent would replace the extras of the existing one instead of adding a second.
     */
    private PendingIntent getPendingIntent() {
        if (mLocationPendingIntent != null) {
            return mLocationPendingIntent;
        } else {
            Intent intent = new Intent(mContext, LocationUpdates.class);
            mLocationPendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return mLocationPendingIntent;
        }
    }

    /**
     * Senders must use these exact action and extra keys, or onReceive will neither match nor find
     * the location.
     */
    public static class LOCATION_EVENT {
        public static final String ON_LOCATION_CHANGE = "co.elsavia.estimote.LocationManager.LOCATION_EVENT:ON_LOCATION_CHANGE";
        public static final String INTENT_EXTRA_LOCATION = "co.elsavia.estimote.LocationManager.LOCATION_EVENT:INTENT_EXTRA_LOCATION";
    }

}
