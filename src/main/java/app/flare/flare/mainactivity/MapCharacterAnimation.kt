package app.flare.flare.mainactivity

import android.widget.ImageView
import app.flare.flare.R
import com.github.florent37.kotlin.pleaseanimate.b_2

/**
 * Animates the map character
 */
class MapCharacterAnimation(private val activity: MainActivity) {

    fun animateMapCharacter(animator: b_2) {
        // ivMapCharacter must exist in the activity's current layout. The block's receiver is what
        // gets passed on.
        animator.a(activity.findViewById<ImageView>(R.id.ivMapCharacter)) {
            ScaleFadeAnimation.scaleAndFade(this)
        }
    }
}
