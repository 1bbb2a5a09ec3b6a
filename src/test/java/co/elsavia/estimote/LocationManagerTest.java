/*
 * Checks the manager through Robolectric shadows rather than a device. start grants permissions,
 * builds a LocationManager whose listener appends to received, and idles so the posted connection
 * result runs. Each test then compares received, plus the shadow's recorded requests,
 * PendingIntents and log entries, with expected values. Fixes are fed with LocationExample's fix,
 * deliver and idle, the same way the platform would deliver them.
 */
package co.elsavia.estimote;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static co.elsavia.estimote.LocationExample.deliver;
import static co.elsavia.estimote.LocationExample.fix;
import static co.elsavia.estimote.LocationExample.idle;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    // A list per test: LocalBroadcastManager keeps earlier tests' managers.
    private final List<Location> received = new ArrayList<>();
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * device records the requests and PendingIntents registered with the system location service,
     * and serves simulated fixes as the last known location.
     */
    private final ShadowLocationManager device = shadowOf(application.getSystemService(android.location.LocationManager.class));

    private LocationManager start(String... permissions) {
        shadowOf(application).grantPermissions(permissions);
        LocationManager locationManager = new LocationManager(application);
        locationManager.setListener(received::add);
        // The stub client posts its connection result to the main looper, so without this idle no
        // last location would be read and no request made yet.
        idle();
        return locationManager;
    }

    @Test
    public void start_withFineOrCoarse_givesLastLocationAndRequestsUpdates() {
        Location last = fix(51.5, -0.12);
        deliver(last);
        for (String permission : asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)) {
            // Grants persist within a test, so fine is revoked on each pass; otherwise the coarse
            // pass would still hold fine from the first pass.
            shadowOf(application).denyPermissions(ACCESS_FINE_LOCATION);
            received.clear();
            start(permission);
            assertEquals(asList(last), received);
            android.location.LocationRequest request = device.getLocationRequests(NETWORK_PROVIDER).get(0);
            assertEquals(LocationManager.LOCATION_UPDATE_INTERVAL, request.getIntervalMillis());
            assertEquals(LocationManager.LOCATION_SMALLEST_DISPLACEMENT, request.getMinUpdateDistanceMeters(), 0);
            // The saved intent shows that updates are routed through a PendingIntent to the
            // LocationUpdates service rather than to a callback.
            Intent sent = shadowOf(device.getLocationUpdatePendingIntents(NETWORK_PROVIDER).get(0)).getSavedIntent();
            assertEquals(LocationUpdates.class.getName(), sent.getComponent().getClassName());
        }
    }

    @Test
    public void updates_passOnFirstAndChangedFixesOnly() {
        start(ACCESS_FINE_LOCATION);
        received.clear(); // the null last location

        Location first = fix(51.5, -0.12);
        deliver(first);
        // This fix has the same coordinates as first, so the expected list leaves it out, while
        // otherLongitude and otherLatitude each change one coordinate and are kept.
        deliver(fix(51.5, -0.12));
        Location otherLongitude = fix(51.5, -0.13);
        deliver(otherLongitude);
        Location otherLatitude = fix(51.6, -0.13);
        deliver(otherLatitude);
        // This start carries no location extra, and the expected list shows that it adds nothing
        // to received.
        Robolectric.buildService(LocationUpdates.class, new Intent()).create().startCommand(0, 1);
        idle();

        assertEquals(asList(first, otherLongitude, otherLatitude), received);
    }

    @Test
    public void removeListener_stopsUpdates() {
        // received is cleared after removal so that the last-location callback from start is not
        // counted, and only the later fix is checked.
        start(ACCESS_FINE_LOCATION).removeListener();
        received.clear();
        deliver(fix(51.5, -0.12));
        assertEquals(emptyList(), received);
    }

    @Test
    public void noPermission_readsAndRequestsNothing() {
        deliver(fix(51.5, -0.12));
        // No permission is granted here, although a last fix exists; the empty list shows it was
        // neither read nor was an update requested.
        start();
        assertEquals(emptyList(), received);
        assertEquals(emptyList(), device.getLocationRequests(NETWORK_PROVIDER));
    }

    @Test
    public void locationOff_logsConnectionFailure() {
        // With location off, the stub client's connect reports a failure instead of connecting.
        device.setLocationEnabled(false);
        start(ACCESS_FINE_LOCATION);
        // Index 1 expects the failure warning to be the second entry logged under TAG.
        ShadowLog.LogItem warning = ShadowLog.getLogsForTag(LocationManager.TAG).get(1);
        assertEquals(Log.WARN, warning.type);
        assertEquals("GoogleApiClient connection failed - Location is off", warning.msg);
    }
}
