package app.flare.flare.mainactivity

import com.github.florent37.kotlin.pleaseanimate.a.b_2

/**
 * Scale and alpha animation for the map character
 */
object ScaleFadeAnimation {

    @JvmStatic
    fun scaleAndFade(animator: b_2) {
        // Define scale and alpha animation
        animator.a(0.4f, 0.4f)
        animator.a(1f)
    }
}
