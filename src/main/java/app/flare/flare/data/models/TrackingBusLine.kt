/*
 * Models a tracked bus line with its past tracking records and real-time entries, each holding a
 * numeric location, occupancy and timestamp. All classes except HandlerBusData give every property
 * a default, so Kotlin also generates a no-argument constructor.
 */
package app.flare.flare.data.models

import com.google.android.gms.maps.model.LatLng

data class TrackingBusLine(
    val route: String? = "",
    val trackingRecords: List<Record> = mutableListOf(),
    val realTime: List<RealTime> = mutableListOf(),
    val name: String? = "",
    val destination: String? = null,
    var lineKey: String = ""
) {

    data class Location(
        val lng: String = "", val lat: String = ""
    )
    /**
     * Same coordinates as Location but as doubles; Record and RealTime both use this one.
     */
    data class LocationDouble(
        val lng: Double=0.0, val lat: Double =0.0
    )
    /**
     * durationToEnd and speed accept values of any type and default to a bare Any().
     */
    data class Record(
        val timestamp: Long = 0L, val occupancy: String = "", val durationToEnd: Any? = Any(), var busKey: String = "", val location: LocationDouble=LocationDouble(), val direction: String="",val speed:Any? = Any(), val userName:String? = ""
    )
    data class RealTime(
        val direction: Any = Any(), val durationToEnd: Any= Any(), val location: LocationDouble=LocationDouble(), val occupancy: String="", val speed:Long=0L, var busKey: String = "", val distance:Long? =0L,val timestamp: Long = 0L, val userName:String =""
    )

    data class HandlerBusData(
        val busLine: TrackingBusLine, val busMarker: LatLng, val busKey: BusKeys, val busName: String, val occupancy: String
    )
}
