/*
 * Holds an avatar Drawable, its name string, and a mutable selection flag.
 */
package app.flare.flare.data.models

import android.graphics.drawable.Drawable

data class Avatar(
    var drawable: Drawable,
    var drawableName: String,
    var isSelected: Boolean
)
