/*
 * Highlights the given bus through BusMarkerManager whenever the runnable is run.
 */
package app.flare.flare.usertracking

import app.flare.flare.data.models.Bus
import app.flare.flare.utils.BusMarkerManager

class TrackingBusRunnable(private val bus: Bus) : Runnable {

    override fun run() {
        BusMarkerManager.highlightBus(bus)
    }

}
