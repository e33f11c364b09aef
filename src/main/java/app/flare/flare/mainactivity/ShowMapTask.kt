package app.flare.flare.mainactivity

import app.flare.flare.utils.BusMarkerManager

internal class ShowMapTask(private val activity: MainActivity, private val callback: kotlin.b_2) : Runnable {
    override fun run() {
        // Throws if getGoogleMap returns null, so post this only once the map exists.
        BusMarkerManager.updateBusMarker(MainActivity.getGoogleMap(activity)!!, callback, activity)
    }

}
