/*
 * Animation that moves a ProgressBar's value linearly from a start value to an end value as the
 * animation runs.
 */
package app.flare.flare.ui

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

class ProgressAnimation(private val progressBar: ProgressBar, private val startProgress: Float,
                        private val endProgress: Float) : Animation() {


    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(interpolatedTime, t)
        // From 20 to 80 at interpolated time 0.5 gives 50; toInt then drops any fraction.
        val newProgress: Float = startProgress + (endProgress - startProgress) * interpolatedTime
        progressBar.progress = newProgress.toInt()
    }

}
