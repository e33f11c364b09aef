package app.flare.flare.mainactivity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Scale and alpha animation for the map character
 */
object ScaleFadeAnimation {

    @JvmStatic
    fun scaleAndFade(animator: Expectations) {
        // Define scale and alpha animation
        animator.scale(0.4f, 0.4f)
        animator.alpha(1f)
    }
}
