package elreno.util

object MeasurementsUtil {

    private const val METERS_PER_MILE = 1609.344

    /**
     * Converts miles, the unit of a venue's radius, to meters.
     */
    fun convertToMeters(miles: Double): Double {
        return miles * METERS_PER_MILE
    }
}
