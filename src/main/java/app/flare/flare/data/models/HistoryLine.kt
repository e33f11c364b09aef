package app.flare.flare.data.models

/**
 * lineKey defaults to null and still counts in equals and hashCode.
 */
data class HistoryLine(
    var lineKey: Int? = null,
    var lineId: String,
    var lineName: String,
    var lineDestination: String
)
