/*
 * Applies the shared scale-and-fade expectations to the ivMapCharacter image, using the PleaseAnim
 * builder the caller supplies.
 */
package app.flare.flare.mainactivity

import android.widget.ImageView
import app.flare.flare.R
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim

/**
 * Animates the map character
 */
class MapCharacterAnimation(private val activity: MainActivity) {

    fun animateMapCharacter(animator: PleaseAnim) {
        animator.animate(activity.findViewById<ImageView>(R.id.ivMapCharacter)) {
            // Shrinks the image to 40% on both axes and makes it fully opaque.
            ScaleFadeAnimation.scaleAndFade(this)
        }
    }
}
