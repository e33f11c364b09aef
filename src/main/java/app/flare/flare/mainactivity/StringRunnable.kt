package app.flare.flare.mainactivity

import app.flare.flare.utils.BusMarkerManager

/**
 * Removes the marker keyed by this text from the shared marker manager when run.
 */
internal class StringRunnable(private val text: String) : Runnable {
    override fun run() {
        BusMarkerManager.removeMarker(text)
    }
}
