package co.elsavia.core;

import android.location.Location;

/**
 * ILocationManager
 * Reports the device's location to one listener
 */
public interface ILocationManager {

    void setListener(ILocationListener listener);

    void removeListener();

    interface ILocationListener {
        void onLocationUpdate(Location location);
    }
}
