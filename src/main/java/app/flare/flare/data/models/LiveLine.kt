package app.flare.flare.data.models

import java.io.Serializable

/**
 * One direction of a live line, read from a child of liveLines/<line>; lineId is set from the
 * child's key. Every field has a default, so Firebase can build it with no arguments.
 */
data class LiveLine(
    var lineId: String = "",
    var name: String = "",
    var destination: String = ""
) : Serializable
