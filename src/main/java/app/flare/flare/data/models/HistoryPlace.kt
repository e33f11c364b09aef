package app.flare.flare.data.models

/**
 * Unset lat and lng default to 0.0, the same as a real point at 0,0.
 */
data class HistoryPlace(
    var placeKey: Int? = null,
    var placeId: String,
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var address: String
)
