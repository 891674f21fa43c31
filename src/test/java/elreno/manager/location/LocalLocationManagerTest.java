package elreno.manager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.google.android.gms.location.LocationSettingsResponse;
import com.sportinginnovations.elreno.fan360.common.Geofence;
import com.sportinginnovations.elreno.fan360.venue.Venue;
import com.sportinginnovations.fan360.GeoFence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Locations reach the app the way a device gives them: through the platform's LocationManager,
 * fed here with Robolectric's ShadowLocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLocationManagerTest {

    private static final double LAT = 35.0;
    private static final double LON = -97.0;
    // meters per degree of latitude near LAT, close enough for the margins used below
    private static final double METERS_PER_DEGREE = 110950;

    private Context mContext;
    private final List<Location> mObserved = new ArrayList<>();
    private final Observer<Location> mObserver = mObserved::add;
    private ShadowLocationManager mLocationManager;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mLocationManager = shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
        mLocationManager.setLocationEnabled(true);
        mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocalLocationManager.INSTANCE.getLiveLocation().observeForever(mObserver);
    }

    @After
    public void tearDown() {
        LocalLocationManager.INSTANCE.removeLocationUpdates(mContext);
        LocalLocationManager.INSTANCE.getLiveLocation().removeObserver(mObserver);
    }

    @Test
    public void checksAnswerFromTheLatestLocation() {
        setCurrentLocation(fix(0, 0));

        // strictly inside the radius, in meters
        assertTrue(LocalLocationManager.INSTANCE.isInNewGeofence(geofence(100, 150.0), mContext));
        assertFalse(LocalLocationManager.INSTANCE.isInNewGeofence(geofence(100, 50.0), mContext));
        assertFalse(LocalLocationManager.INSTANCE.isInNewGeofence(geofence(100, null), mContext));

        // a venue's radius is in miles: 0.1 mi is about 161 m
        assertTrue(LocalLocationManager.INSTANCE.isInVenue(mContext, venue(100, 0.1)));
        assertFalse(LocalLocationManager.INSTANCE.isInVenue(mContext, venue(200, 0.1)));
        assertTrue(LocalLocationManager.INSTANCE.isInLocation(mContext, venue(100, 0.1)));
        assertFalse(LocalLocationManager.INSTANCE.isInVenue(mContext, new Venue()));
        assertFalse(LocalLocationManager.INSTANCE.isInVenue(mContext, null));

        // buffer: twice the radius, at least 1500 m, radius plus 5% past 10000 m
        assertTrue(LocalLocationManager.INSTANCE.isCloseToLocation(geofence(1400, 500.0)));
        assertFalse(LocalLocationManager.INSTANCE.isCloseToLocation(geofence(1600, 500.0)));
        assertTrue(LocalLocationManager.INSTANCE.isCloseToLocation(geofence(5500, 3000.0)));
        assertTrue(LocalLocationManager.INSTANCE.isCloseToLocation(geofence(6100, 6000.0)));
        assertFalse(LocalLocationManager.INSTANCE.isCloseToLocation(geofence(6800, 6000.0)));
        assertFalse(LocalLocationManager.INSTANCE.isCloseToLocation(geofence(0, null)));

        // GeoFence strings that do not parse count as missing
        GeoFence old = new GeoFence();
        old.latitude = "35.1";
        old.longitude = "west";
        old.radius = 100.0;
        NewLocalLocationGeofence fence = new NewLocalLocationGeofence(old);
        assertEquals(35.1, fence.getLatitude(), 0);
        assertNull(fence.getLongitude());
    }

    @Test
    public void expiredLocationStartsUpdatesUntilRemoved() {
        setCurrentLocation(fix(0, 6 * 60 * 1000));
        LocalLocationManager.INSTANCE.removeLocationUpdates(mContext);
        mObserved.clear();

        LocalLocationManager.INSTANCE.isInNewGeofence(geofence(0, 100.0), mContext);
        Location first = fix(10, 0);
        Location second = fix(20, 0);
        deliver(first);
        deliver(second);
        assertEquals(List.of(first, second), mObserved);

        LocalLocationManager.INSTANCE.removeLocationUpdates(mContext);
        deliver(fix(30, 0));
        assertEquals(2, mObserved.size());
    }

    @Test
    public void freshLocationReadsTheLastLocationOnce() {
        setCurrentLocation(fix(0, 0));
        LocalLocationManager.INSTANCE.removeLocationUpdates(mContext);
        // the device's newest fix, 500 m away, reaches no listener
        Location moved = fix(500, 0);
        deliver(moved);
        mObserved.clear();

        // the answer comes from the cached fix, the refresh reads the device's last location
        assertTrue(LocalLocationManager.INSTANCE.isInNewGeofence(geofence(0, 100.0), mContext));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(moved), mObserved);
        assertFalse(LocalLocationManager.INSTANCE.isInNewGeofence(geofence(0, 100.0), mContext));

        // no continuous updates were started
        shadowOf(Looper.getMainLooper()).idle();
        mObserved.clear();
        deliver(fix(0, 0));
        assertTrue(mObserved.isEmpty());
    }

    @Test
    public void availabilityAndSettingsFollowTheDeviceLocationSwitch() {
        List<Object> answers = new ArrayList<>();

        LocalLocationManager.INSTANCE.hasLocationServices(mContext,
                availability -> answers.add(availability.isLocationAvailable()));
        LocalLocationManager.INSTANCE.checkUserSettings(mContext, answers::add, answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertEquals(true, answers.get(0));
        assertTrue(answers.get(1) instanceof LocationSettingsResponse);

        answers.clear();
        mLocationManager.setLocationEnabled(false);
        LocalLocationManager.INSTANCE.hasLocationServices(mContext,
                availability -> answers.add(availability.isLocationAvailable()));
        LocalLocationManager.INSTANCE.checkUserSettings(mContext, answers::add, answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertEquals(false, answers.get(0));
        assertTrue(answers.get(1) instanceof Exception);
    }

    /** Makes the fix the manager's current location through location updates. */
    private void setCurrentLocation(Location location) {
        LocalLocationManager.INSTANCE.getLocationUpdates(mContext);
        deliver(location);
        assertEquals(location, LocalLocationManager.INSTANCE.getLiveLocation().getValue());
    }

    private void deliver(Location location) {
        mLocationManager.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix metersNorth of the reference point, ageMillis old. */
    private static Location fix(double metersNorth, long ageMillis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT + metersNorth / METERS_PER_DEGREE);
        location.setLongitude(LON);
        location.setTime(System.currentTimeMillis() - ageMillis);
        return location;
    }

    private static Geofence geofence(double metersNorth, Double radiusMeters) {
        Geofence geofence = new Geofence();
        geofence.latitude = LAT + metersNorth / METERS_PER_DEGREE;
        geofence.longitude = LON;
        geofence.radiusMeters = radiusMeters;
        return geofence;
    }

    private static Venue venue(double metersNorth, double radiusMiles) {
        Venue venue = new Venue();
        venue.location = new com.sportinginnovations.elreno.fan360.common.Location();
        venue.location.latitude = LAT + metersNorth / METERS_PER_DEGREE;
        venue.location.longitude = LON;
        venue.location.radius = radiusMiles;
        return venue;
    }
}
