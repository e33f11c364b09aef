/*
 * Runnable that slides a marker, and the vehicleNumber marker when there is one, from start to end
 * position by linear interpolation. It reposts itself on the handler every 16 ms until the elapsed
 * time reaches the duration, then clears isMoving. A null startPosition makes run do nothing.
 */
package app.flare.flare.utils

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import app.flare.flare.data.models.AnimatingMarker
import com.google.android.gms.maps.model.LatLng

class MarkerPositionAnimator(private val startPosition: LatLng?,
                             private val startTime: Long,
                             private val interpolator: LinearInterpolator,
                             private val duration: Long,
                             private val endPosition: LatLng,
                             private val marker: AnimatingMarker,
                             private val handler: Handler) : Runnable {
    override fun run() {
        if (startPosition != null) {
            val elapsed = SystemClock.uptimeMillis() - startTime
            // LinearInterpolator returns its input, so t is the elapsed share of duration: 250 ms
            // into 1000 ms gives t 0.25 and a position a quarter of the way from start to end.
            val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
            val lng = t * endPosition.longitude + (1 - t) * startPosition.longitude
            val lat = t * endPosition.latitude + (1 - t) * startPosition.latitude

            marker.marker.position = LatLng(lat, lng)
            marker.vehicleNumber?.position = LatLng(lat, lng)
            if (t < 1.0)
                handler.postDelayed(this, 16)
            else {
                marker.isMoving = false
                handler.removeCallbacks(this)
            }
        }
    }
}
