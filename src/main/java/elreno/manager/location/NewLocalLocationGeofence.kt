/*
 * Converts three kinds of fence source into nullable latitude, longitude and radius values for the
 * distance checks in LocalLocationManager. GeoFence strings are parsed, the Geofence values are
 * copied as they are, and a Venue radius goes through MeasurementsUtil.convertToMeters. A null
 * field makes those checks return false.
 */
package elreno.manager.location

import android.text.TextUtils

import com.sportinginnovations.fan360.GeoFence
import com.sportinginnovations.elreno.fan360.common.Geofence
import com.sportinginnovations.elreno.fan360.common.Location
import com.sportinginnovations.elreno.fan360.venue.Venue

import elreno.util.MeasurementsUtil

class NewLocalLocationGeofence {
    val latitude: Double?
    val longitude: Double?
    val radius: Double?

    constructor(fence: GeoFence) {
        // A string such as "12.5" parses to 12.5, while an empty or unparsable string becomes null
        // instead of throwing.
        latitude = if (!TextUtils.isEmpty(fence.latitude))
            try {
                fence.latitude!!.toDouble()
            } catch (e: NumberFormatException) {
                null
            }
        else null
        longitude = if (!TextUtils.isEmpty(fence.longitude))
            try {
                fence.longitude!!.toDouble()
            } catch (e: NumberFormatException) {
                null
            }
        else null

        radius = fence.radius?.toDouble()
    }

    constructor(geofence: Geofence) {
        longitude = geofence.longitude
        latitude = geofence.latitude
        radius = geofence.radiusMeters
    }

    constructor(venue: Venue) {
        val location: Location = venue.location
        longitude = location.longitude
        latitude = location.latitude
        // A null venue radius stays null and is not converted.
        radius = location.radius?.let { MeasurementsUtil.convertToMeters(it) }
    }
}
