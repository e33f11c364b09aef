package app.flare.flare.mainactivity

import app.flare.flare.data.models.Bus
import app.flare.flare.utils.BusMarkerManager
import com.google.android.gms.maps.model.LatLng

internal class UpdateBusMarkerTask(private val activity: MainActivity, private val bus: Pair<Bus, LatLng>) : Runnable {
    override fun run() {
        // Throws if the activity has no googleMap, so post this only once the map exists.
        BusMarkerManager.updateBusMarker(activity.googleMap!!, bus, activity)
    }

}
