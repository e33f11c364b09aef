/*
 * Describes an ETA reply: the user's point, a list of Bus, map options, an optional alert message,
 * notification and launch flags, and bus stops. Nested data classes model polylines, stops,
 * instructions and stop entries.
 */
package app.flare.flare.data.models

data class ETAResponse(
        val userPoint: UserPoint,
        val buses: List<Bus>,
        val mapOptions: MapOptions,
        val alertMessage: String?,
        val showNotificationButton: Boolean,
        val launched: Boolean,
        val busStops: List<BusStop>
) {

    data class PolylinesItem(
            val color: String = "",
            val geometry: String = "",
            val type: String = "",
            val opacity: Double = 0.0,
            val stroke: Int = 0
    )

    data class MapOptions(
            val zoomOutBy: Double = 0.0
    )

    /**
     * Longitude comes before latitude here, and each is 0.0 by default.
     */
    data class UserPoint(
            val lng: Double = 0.0,
            val lat: Double = 0.0
    )

    data class Stop(
            val lng: Double = 0.0,
            val lat: Double = 0.0,
            val message: String = ""
    )

    data class Instructions(
            val text: String = ""
    )

    /**
     * Unlike the other nested types, these fields have no defaults, so each must be given.
     */
    data class BusStop(
            val key: String,
            val name: String,
            val percent: Double
    )

}
