/*
 * Runnable that changes a marker's rotation over the given duration, reposting itself every 16 ms
 * on the handler and clearing isRotating once t reaches 1.
 */
package app.flare.flare.utils

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import app.flare.flare.data.models.AnimatingMarker

class MarkerRotationAnimator(private val startTime: Long,
                             private val interpolator: LinearInterpolator,
                             private val duration: Long,
                             private val startRotation: Float,
                             private val endRotation: Float,
                             private val marker: AnimatingMarker,
                             private val handler: Handler) : Runnable {
    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - startTime
        // t is the elapsed share of duration, since LinearInterpolator returns its input
        // unchanged; once the duration has passed, t is at least 1 and the loop ends.
        val t = interpolator.getInterpolation(elapsed.toFloat() / duration)

        var rotation = t * startRotation + (1 - t) * endRotation

        // Example: -270 becomes 90, the same heading; values of -180 and above pass through unchanged.
        if (-rotation > 180) {
            rotation += 360
        }

        marker.marker.rotation = rotation
        if (t < 1.0)
            handler.postDelayed(this, 16)
        else {
            marker.isRotating = false
            handler.removeCallbacks(this)
        }
    }
}
