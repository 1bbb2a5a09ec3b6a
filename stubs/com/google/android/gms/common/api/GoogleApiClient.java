// Stand-in for Google Play services: see README.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private Context mContext;
    private ConnectionCallbacks mConnectionCallbacks;
    private OnConnectionFailedListener mOnConnectionFailedListener;

    public Context getContext() {
        return mContext;
    }

    // Reports on the main looper after it returns.
    public void connect() {
        // In this stub the connection fails when system location is off; real Play services
        // connects regardless of that setting.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mContext.getSystemService(LocationManager.class).isLocationEnabled()) {
                mConnectionCallbacks.onConnected(null);
            } else {
                mOnConnectionFailedListener.onConnectionFailed(new ConnectionResult("Location is off"));
            }
        });
    }

    public void disconnect() {
        // Nothing held: requested updates keep going to their PendingIntent.
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {
        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context) {
            mClient.mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mConnectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mClient.mOnConnectionFailedListener = listener;
            return this;
        }

        /**
         * The API is ignored here, unlike Play services, where the client only connects to the
         * APIs added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}
