package app.flare.flare.mainactivity

import app.flare.flare.utils.BusMarkerManager

/**
 * Removes the marker of this bus from the shared marker manager when run.
 */
internal class RemoveBusMarkerTask(private val busId: String) : Runnable {
    override fun run() {
        BusMarkerManager.removeMarker(busId)
    }
}
