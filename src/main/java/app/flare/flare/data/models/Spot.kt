/*
 * Serializable place record holding a nested coordinate pair that converts to a Maps LatLng.
 */
package app.flare.flare.data.models

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

data class Spot(
        var location: LocationDouble = LocationDouble(),
        var name: String = "",
        var type: String = "",
        var spotId: String = "",
        var radius: Long = 0) : Serializable {

    data class LocationDouble(
        var lng: Double = 0.0,
        var lat: Double = 0.0) : Serializable {

        /**
         * The fields are declared lng first, but LatLng takes latitude first, so the order is
         * swapped here.
         */
        fun toLatLng(): LatLng{
            return LatLng(lat, lng)
        }
    }
}
