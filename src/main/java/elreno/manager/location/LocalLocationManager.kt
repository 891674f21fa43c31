/*
 * Answers whether the device is inside or near a venue or geofence, using one cached device
 * location kept in a LiveData that observers read through liveLocation. Each check turns the venue
 * or geofence into a NewLocalLocationGeofence and measures the distance from the cached fix with
 * Location.distanceBetween. The check then refreshes the cache for the next call: it starts
 * continuous high-accuracy updates when the fix is missing or expired, and otherwise fetches the
 * fused provider's last known location. Both refresh paths post into the same MutableLiveData. The
 * cache starts empty, so checks made before any fix arrives return false.
 */
package elreno.manager.location

import android.content.Context
import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.sportinginnovations.elreno.fan360.common.Geofence
import com.sportinginnovations.elreno.fan360.venue.Venue

object LocalLocationManager {
    /**
     * Holds no value until the first fix is posted, so until then every distance is null and every
     * in-fence or near-fence answer is false.
     */
    private val mCurrentLocation = MutableLiveData<Location>()

    val liveLocation: LiveData<Location>
        get() = mCurrentLocation

    fun isInVenue(context: Context, venue: Venue?): Boolean {
        // A venue whose location is null returns false before the geofence constructor, which
        // assigns venue.location to a non-null local.
        venue?.let { return venue.location != null && isInLocation(context, venue) }
        return false
    }

    fun isInLocation(context: Context, venue: Venue?): Boolean {
        // A null venue returns false without triggering any location refresh.
        return venue?.let { isInLocalGeofence(NewLocalLocationGeofence(venue), context) } ?: false
    }

    fun isInNewGeofence(geofence: Geofence, context: Context): Boolean {
        return isInLocalGeofence(NewLocalLocationGeofence(geofence), context)
    }

    // Answers from the cached location, then refreshes it for the next check.
    private fun isInLocalGeofence(geo: NewLocalLocationGeofence, ctx: Context): Boolean {
        val inGeofence = checkUserInLocalGeofence(geo)
        // postValue delivers later on the main thread, so neither refresh can change the
        // inGeofence result already computed above.
        if (isExpiredLocation(mCurrentLocation.value)) getLocationUpdates(ctx)
        else getLastLocation(ctx)

        return inGeofence
    }

    private fun checkUserInLocalGeofence(fence: NewLocalLocationGeofence): Boolean {
        val distance: Float? = getDistanceFromCurrentLocation(fence)
        val radius = fence.radius
        // The comparison is strict: a distance exactly equal to the radius counts as outside, and
        // a missing fix, coordinate or radius gives false.
        return distance != null && radius != null && distance < radius
    }

    private fun getDistanceFromCurrentLocation(fence: NewLocalLocationGeofence): Float? {
        return getDistanceFromLocation(fence, mCurrentLocation.value)
    }

    private fun getDistanceFromLocation(fence: NewLocalLocationGeofence, loc: Location?): Float? {
        var distance: Float? = null
        loc?.run {
            if (fence.latitude != null && fence.longitude != null) {
                val results = FloatArray(1)
                // The fence centre is the start point, and the distance in meters is written into
                // results[0].
                Location.distanceBetween(fence.latitude!!, fence.longitude!!, loc.latitude, loc.longitude, results)
                distance = results[0]
            }
        }
        return distance
    }

    // A location older than five minutes counts as expired.
    fun isExpiredLocation(loc: Location?): Boolean {
        // Location.time is compared with the wall clock in milliseconds, so a fix 300001 ms old is
        // expired and one exactly 300000 ms old is not.
        return loc == null || System.currentTimeMillis() - loc.time > 300000
    }

    fun isCloseToLocation(fence: Geofence): Boolean {
        return isCloseToLocation(NewLocalLocationGeofence(fence))
    }

    private fun isCloseToLocation(fence: NewLocalLocationGeofence): Boolean {
        val bufferZone = getLocationBufferZoneDistance(fence)
        val distance: Float? = getDistanceFromCurrentLocation(fence)

        // With a null radius the buffer stays 0, and no distance is below 0, so the answer is
        // false.
        return distance != null && distance < bufferZone
    }

    // Twice the radius, at least 1500 m; beyond 10000 m only a 5% margin is added.
    private fun getLocationBufferZoneDistance(fence: NewLocalLocationGeofence): Float {
        var value = 0f
        fence.radius?.let {
            // Worked values: radius 200 doubles to 400 and is raised to 1500; radius 3000 gives
            // 6000; radius 6000 doubles to 12000, which is over 10000, so the buffer becomes 6300.
            value = (it * 2).toFloat()

            if (value < 1500) value = 1500f
            if (value > 10000) value = (it * 1.05f).toFloat()
        }
        return value
    }

    /**
     * One shared callback instance is passed both when updates start and when they are removed,
     * and removal matches this same object.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            // Only the newest fix of each batch is kept, and postValue lets the callback run off
            // the main thread.
            locationResult?.run { mCurrentLocation.postValue(this.lastLocation) }
        }
    }

    private fun getLastLocation(ctx: Context) {
        val locationProviderClient = LocationServices.getFusedLocationProviderClient(ctx)
        val location = locationProviderClient.lastLocation
        // When the provider has no last location, the cache keeps its previous value.
        location.addOnSuccessListener { loc: Location? -> loc?.let { mCurrentLocation.postValue(it) } }
    }

    /**
     * The success listener is already attached, and the task is returned so the caller can add
     * more listeners, such as one for failure.
     */
    fun hasLocationServices(context: Context, successListener: OnSuccessListener<LocationAvailability?>): Task<LocationAvailability> {
        return LocationServices.getFusedLocationProviderClient(context)
                .locationAvailability
                .addOnSuccessListener(successListener)
    }

    private fun createDefaultRequest(): LocationRequest {
        val request = LocationRequest.create()
        // The same high-accuracy request is used for the settings check, so that check tests the
        // settings these updates need.
        request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        return request
    }

    fun getLocationUpdates(context: Context) {
        LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(createDefaultRequest(), mLocationCallback, null)
    }

    fun removeLocationUpdates(context: Context) {
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(mLocationCallback)
    }

    private fun createLocationSettingsRequest(): LocationSettingsRequest {
        return LocationSettingsRequest.Builder()
                .addLocationRequest(createDefaultRequest())
                .build()
    }

    /**
     * The settings check runs on the default request, and its result goes to exactly one of the
     * two listeners.
     */
    fun checkUserSettings(context: Context, onSuccessListener: OnSuccessListener<LocationSettingsResponse?>, onFailureListener: OnFailureListener) {
        LocationServices.getSettingsClient(context)
                .checkLocationSettings(createLocationSettingsRequest())
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener)
    }
}
