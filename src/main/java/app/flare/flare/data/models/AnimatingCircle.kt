package app.flare.flare.data.models

import com.google.android.gms.maps.model.c_2
import com.google.android.gms.maps.model.d_2

/**
 * Properties are var, so equals and hashCode change whenever one is reassigned.
 */
data class AnimatingCircle(
    var isMoving: Boolean = false,
    var isRotating: Boolean = false,
    var circle: c_2,
    var label: d_2?
)
