package app.flare.flare.data.models

import com.google.android.gms.maps.model.d_2
import com.google.android.gms.maps.model.e_2
import kotlin.b_2

/**
 * Both flags start false; label may be null, but circle is required.
 */
data class AnimatingLine(
    var isMoving: Boolean = false,
    var isRotating: Boolean = false,
    var circle: b_2<e_2, e_2>,
    var label: d_2?
)
