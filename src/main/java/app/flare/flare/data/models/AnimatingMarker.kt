/*
 * Pairs a map Marker with an optional vehicleNumber Marker and moving and rotating flags that
 * default to false.
 */
package app.flare.flare.data.models

import com.google.android.gms.maps.model.Marker

data class AnimatingMarker(
    var isMoving: Boolean = false,
    var isRotating: Boolean = false,
    var marker: Marker,
    var vehicleNumber: Marker?
)
