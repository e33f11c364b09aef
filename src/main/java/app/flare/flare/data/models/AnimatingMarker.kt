package app.flare.flare.data.models

import com.google.android.gms.maps.model.d_2

/**
 * Only the two flags have defaults; marker must always be passed in.
 */
data class AnimatingMarker(
    var isMoving: Boolean = false,
    var isRotating: Boolean = false,
    var marker: d_2,
    var vehicleNumber: d_2?
)
