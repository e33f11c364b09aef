/*
 * Rotates a marker step by step on a Handler, re-posting itself every 16 ms until the
 * interpolation reaches 1, then clearing the marker's isRotating flag.
 */
package app.flare.flare.utils

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.animation.LinearInterpolator
import app.flare.flare.data.models.AnimatingMarker

class MarkerRotationRunnable(private val startTime: Long, private val interpolator: LinearInterpolator, private val duration: Long, private val startRotation: Float, private val endRotation: Float, private val marker: AnimatingMarker, private val handler: Handler) : Runnable {

    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - startTime
        val interpolation = interpolator.getInterpolation(elapsed.toFloat() / duration)
        // Interpolation 0 gives endRotation and 1 gives startRotation; with start 10, end 90 and
        // interpolation 0.25, the result is 2.5 + 67.5 = 70.
        val rot = ((startRotation * interpolation + (1 - interpolation) * endRotation))
        // Any angle below -180 is wrapped by adding 360, so -200 becomes 160.
        marker.marker.rotation = if (-rot > 180) rot + 360 else rot
        Log.i("=== rotation === time", System.currentTimeMillis().toString())
        Log.i("=== rotation === rot: ", marker.marker.rotation.toString())
        if (interpolation < 1.0) {
            handler.postDelayed(this, 16)
        } else {
            marker.isRotating = false
            handler.removeCallbacks(this)
        }
    }

}
