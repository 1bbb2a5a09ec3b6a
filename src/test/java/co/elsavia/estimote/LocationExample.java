/*
 * Runs the location pipeline under Robolectric. fix builds timed network fixes, and deliver pushes
 * one through the shadow system location service and runs each service start it causes. idle
 * drains the loopers so that posted callbacks and local broadcasts run. run stores a last known
 * fix before the manager exists, then feeds three more fixes, the second repeating the first.
 */
package co.elsavia.estimote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs LocationManager as an app and Android would: mvn -q test -Dtest=LocationExample */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    // A network fix, a minute after the last
    static Location fix(double latitude, double longitude) {
        // Sleeping by the fastest interval first spaces successive fixes at least that far apart
        // in elapsed time.
        SystemClock.sleep(LocationManager.LOCATION_UPDATE_FASTEST_INTERVAL);
        Location location = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    // The fix reaches LocationUpdates through the PendingIntent, as on Android
    static void deliver(Location location) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getSystemService(android.location.LocationManager.class)).simulateLocation(location);
        Intent intent;
        // Each started service intent is the PendingIntent firing, and the loop ends once no start
        // is left. Each one is run through LocationUpdates, and the idle that follows lets its
        // broadcast reach receivers.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Robolectric.buildService(LocationUpdates.class, intent).create().startCommand(0, 1);
            idle();
        }
    }

    static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // The main looper is idled last so that anything the other loopers posted to it is handled
        // too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deliver(fix(51.5007, -0.1246));

        new LocationManager(application).setListener(location -> System.out.println("Location: " + location));
        idle();

        // The repeated -0.1196 lets the output show whether an unchanged fix is passed on.
        for (double longitude : new double[] {-0.1196, -0.1196, -0.0759}) {
            deliver(fix(51.5033, longitude));
        }
    }
}
