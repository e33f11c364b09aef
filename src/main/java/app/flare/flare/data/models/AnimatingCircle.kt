/*
 * Pairs a map Circle with an optional label Marker and two flags, both defaulting to false.
 */
package app.flare.flare.data.models

import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.Marker

data class AnimatingCircle(
    var isMoving: Boolean = false,
    var isRotating: Boolean = false,
    var circle: Circle,
    var label: Marker?
)
