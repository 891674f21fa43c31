/*
 * Tests the LocalLocationManager singleton by feeding it fixes through ShadowLocationManager, as a
 * device would. Every position lies on longitude -97, some meters north of latitude 35, so each
 * distance in a test is just a northward offset. setUp turns on location and the GPS provider and
 * records each live location in seen. tearDown removes updates and the observer, because the
 * singleton outlives each test. The tests cover geofence and venue checks, when the manager
 * fetches a new location, and how it follows the location switch.
 */
package elreno.manager.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import androidx.lifecycle.Observer;
import com.google.android.gms.location.LocationSettingsResponse;
import com.sportinginnovations.elreno.fan360.common.Geofence;
import com.sportinginnovations.elreno.fan360.venue.Venue;
import com.sportinginnovations.fan360.GeoFence;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.*;

/** Locations come as on a device, through ShadowLocationManager. */
@RunWith(RobolectricTestRunner.class)
public class LocalLocationManagerTest {
    /**
     * The singleton is shared by all tests, so its updates and observers are removed in tearDown.
     */
    private static final LocalLocationManager MANAGER = LocalLocationManager.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Typed as Object because followTheLocationSwitch also stores booleans and settings callback
     * results here.
     */
    private final List<Object> seen = new ArrayList<>();
    private final Observer<Location> observer = seen::add;
    private ShadowLocationManager device;

    @Before
    public void setUp() {
        device = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MANAGER.getLiveLocation().observeForever(observer);
    }

    @After
    public void tearDown() {
        MANAGER.removeLocationUpdates(context);
        MANAGER.getLiveLocation().removeObserver(observer);
    }

    @Test
    public void checksAnswerFromTheLatestLocation() {
        MANAGER.getLocationUpdates(context);
        // From here on the latest fix sits at the origin, 35 N, 97 W.
        deliver(fix(0, 0));
        // The fence is 100 m north: inside a 150 m radius, outside a 50 m radius, and a null
        // radius counts as not inside.
        assertTrue(MANAGER.isInNewGeofence(geofence(100, 150.0), context));
        assertFalse(MANAGER.isInNewGeofence(geofence(100, 50.0), context));
        assertFalse(MANAGER.isInNewGeofence(geofence(100, null), context));
        // 0.1 mi is about 161 m
        assertTrue(MANAGER.isInVenue(context, venue(100)));
        assertFalse(MANAGER.isInLocation(context, venue(200)));
        assertFalse(MANAGER.isInVenue(context, new Venue()));
        // buffer: twice the radius, at least 1500 m, radius plus 5% past 10000 m
        assertTrue(MANAGER.isCloseToLocation(geofence(1400, 500.0)));
        assertFalse(MANAGER.isCloseToLocation(geofence(1600, 500.0)));
        assertTrue(MANAGER.isCloseToLocation(geofence(5500, 3000.0)));
        assertTrue(MANAGER.isCloseToLocation(geofence(6100, 6000.0)));
        assertFalse(MANAGER.isCloseToLocation(geofence(6800, 6000.0)));

        GeoFence unparsed = new GeoFence();
        unparsed.latitude = "north";
        // A latitude that is not a number gives null rather than an exception.
        assertNull(new NewLocalLocationGeofence(unparsed).getLatitude());
    }

    @Test // Old fix: updates until removed; fresh fix: one read
    public void checksRefreshTheLocation() {
        MANAGER.getLocationUpdates(context);
        // A fix six minutes old counts as old for the next check.
        deliver(fix(0, 6 * 60 * 1000));
        MANAGER.removeLocationUpdates(context);
        seen.clear();
        // With only the old fix known, the check is expected to start updates, which deliver
        // `first`.
        MANAGER.isInNewGeofence(geofence(0, 100.0), context);
        Location first = fix(500, 0);
        deliver(first);
        MANAGER.removeLocationUpdates(context);
        Location last = fix(0, 0);
        // Updates have been removed, so this fix must not reach the observer.
        deliver(last);
        assertEquals(List.of(first), seen);

        // Answered at once from the fresh `first`, which is 500 m away while the radius is 100 m,
        // so the result is false.
        assertFalse(MANAGER.isInNewGeofence(geofence(0, 100.0), context));
        idleMainLooper();
        // The fresh fix leads to a single read after idling, which delivers the device's latest
        // fix, `last`.
        assertEquals(List.of(first, last), seen);
        deliver(fix(30, 0));
        // A further fix is not delivered, so that read left no updates running.
        assertEquals(2, seen.size());
    }

    @Test // Availability and settings
    public void followTheLocationSwitch() {
        for (boolean on : new boolean[] {true, false}) {
            device.setLocationEnabled(on);
            seen.clear();
            MANAGER.hasLocationServices(context, availability -> seen.add(availability.isLocationAvailable()));
            // Either callback adds its argument, so seen holds exactly one settings outcome next
            // to the availability flag.
            MANAGER.checkUserSettings(context, seen::add, seen::add);
            idleMainLooper();
            assertEquals(2, seen.size());
            assertEquals(on, seen.get(0));
            // A LocationSettingsResponse is expected only when location is on; otherwise the
            // failure callback's object is recorded.
            assertEquals(on, seen.get(1) instanceof LocationSettingsResponse);
        }
    }

    private void deliver(Location location) {
        device.simulateLocation(location);
        // simulateLocation posts to the main looper, so the observer sees the fix only after this
        // idle.
        idleMainLooper();
    }

    private static double north(double meters) {
        // For example, 100 m gives 35 + 100 / 110950, about 35.000901.
        return 35 + meters / 110950; // m per degree of latitude here
    }

    private static Location fix(double metersNorth, long ageMillis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(north(metersNorth));
        location.setLongitude(-97);
        // The fix's age is its time before now, so 0 makes a fresh fix.
        location.setTime(System.currentTimeMillis() - ageMillis);
        return location;
    }

    /**
     * The radius is boxed so a test can pass null.
     */
    private static Geofence geofence(double metersNorth, Double radiusMeters) {
        Geofence geofence = new Geofence();
        geofence.latitude = north(metersNorth);
        geofence.longitude = -97.0;
        geofence.radiusMeters = radiusMeters;
        return geofence;
    }

    private static Venue venue(double metersNorth) {
        Venue venue = new Venue();
        venue.location = new com.sportinginnovations.elreno.fan360.common.Location();
        venue.location.latitude = north(metersNorth);
        venue.location.longitude = -97.0;
        // Read as miles, as noted in the first test: 0.1 mi is about 161 m.
        venue.location.radius = 0.1;
        return venue;
    }
}
