// Stand-in for Google Play services: see README.
package com.google.android.gms.common;

public class ConnectionResult {

    private final String mErrorMessage;

    public ConnectionResult(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
