/*
 * Holds live lines for one line id, two range values and an online flag.
 */
package app.flare.flare.data.models

import java.io.Serializable

/**
 * Being Serializable, serializing it also requires every LiveLine to be serializable.
 */
data class LineCollection(
    var liveLines: MutableList<LiveLine> = mutableListOf(),
    var lineId:String = "",
    var rangeCurrentLocation:Double = 0.0,
    var rangePlace:Double = 0.0,
    var isOnline:Boolean = false
):Serializable
