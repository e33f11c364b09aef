/*
 * Holds one bus record for the app, with a default for every field so a partly filled JSON object
 * can still become a complete instance. Route, stop, instruction and polyline data use ETAResponse
 * types, while coordinates use LocationDouble, which converts to both Google Maps and Mapbox point
 * types.
 */
package app.flare.flare.data.models

import com.mapbox.geojson.Point
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor. The JSON
 * key "markerRoute" fills route. The generated equals and copy cover every field, including
 * isChecked.
 */
data class Bus(
    var busKey: String = "",
    var destination: String = "",
    var distance: Double = 0.0,
    var durationToEnd: Double = 0.0,
    var isRealTime: Boolean = false,
    var lineKey: String = "",
    var location: LocationDouble = LocationDouble(),
    var name: String = "",
    var occupancy: String = "",
    var busId: String = "",
    val messageETA: String = "",
    var isChecked: Boolean = false,
    val bounds: List<LocationDouble> = ArrayList(),
    val polylines: List<ETAResponse.PolylinesItem> = ArrayList(),
    val icon: String = "",
    val case: String = "",
    val stops: List<ETAResponse.Stop> = ArrayList(),
    val instructions: ETAResponse.Instructions = ETAResponse.Instructions(),
    var message: String = "",
    val markerId: String = "",
    val isFocused: Boolean = false,
    @SerializedName("markerRoute")
    var route: String = "",
    val timestamp: Long = 0,
    val leftStationText: String = "",
    val step2bounds: List<LocationDouble> = ArrayList(),
    val messageOnPoint: String = "",
    val messageRange: String = "",
    val messageETARange: String = "",
    val messageOnPointRange: String = "",
    val viewers: List<BusViewer> = ArrayList(),
    val trackers: List<BusTracker> = ArrayList(),
    val isVisible: Boolean = false
) {
    /**
     * Longitude comes first in the constructor, so a positional call LocationDouble(a, b) stores a
     * as lng.
     */
    data class LocationDouble(var lng: Double = 0.0, var lat: Double = 0.0) {
        /**
         * LatLng takes latitude first, so the fields are swapped here: lng=2.35, lat=48.85 gives
         * LatLng(48.85, 2.35).
         */
        fun toLatLng() = LatLng(lat, lng)
        /**
         * Unlike toLatLng, this keeps the longitude-first order when calling Point.fromLngLat.
         */
        fun toPoint(): Point = Point.fromLngLat(lng, lat)
    }
}
