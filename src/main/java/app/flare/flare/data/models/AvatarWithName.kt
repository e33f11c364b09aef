/*
 * Pairs a Drawable with a username; as a plain class, its equals compares identity, not fields.
 */
package app.flare.flare.data.models

import android.graphics.drawable.Drawable

class AvatarWithName(
    var drawable: Drawable,
    var username: String
)
