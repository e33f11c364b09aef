package app.flare.flare.usertracking

import app.flare.flare.utils.BusMarkerManager

/**
 * Posts removal of the marker keyed by this message string.
 */
class TrackingStringRunnable(private val message: String) : Runnable {

    override fun run() {
        BusMarkerManager.removeMarker(message)
    }

}
