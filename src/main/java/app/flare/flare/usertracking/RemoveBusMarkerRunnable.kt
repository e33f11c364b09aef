package app.flare.flare.usertracking

import app.flare.flare.utils.BusMarkerManager

/**
 * Posts removal of the marker keyed by this bus id.
 */
class RemoveBusMarkerRunnable(private val busId: String) : Runnable {

    override fun run() {
        BusMarkerManager.removeMarker(busId)
    }

}
