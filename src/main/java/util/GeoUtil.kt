package util

/** WGS84 checks. */
object GeoUtil {

    /** A position inside the WGS84 ranges and not the unset (0, 0). */
    fun isValid(latitude: Double, longitude: Double): Boolean =
        latitude in -90.0..90.0 && longitude in -180.0..180.0 && !(latitude == 0.0 && longitude == 0.0)
}
