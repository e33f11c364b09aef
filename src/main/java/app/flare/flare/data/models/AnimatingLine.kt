/*
 * Holds two map Polylines as a Pair in the field circle, plus an optional label Marker and two
 * false-default flags.
 */
package app.flare.flare.data.models

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline


data class AnimatingLine(
    var isMoving: Boolean = false,
    var isRotating: Boolean = false,
    var circle: Pair<Polyline, Polyline>,
    var label: Marker?
)
