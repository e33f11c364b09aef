/*
 * Runnable that passes one bus with its position, and the activity's map, to BusMarkerManager to
 * update that bus's marker.
 */
package app.flare.flare.usertracking

import app.flare.flare.data.models.Bus
import app.flare.flare.utils.BusMarkerManager

import com.google.android.gms.maps.model.LatLng

internal class BusMarkerUpdateTask internal constructor(private val activity: UserTrackingActivity, private val busLocation: Pair<Bus, LatLng>) : Runnable {


    override fun run() {
        // googleMap!! throws if the map is still null when this runs.
        BusMarkerManager.updateDriverBusMarker(activity.googleMap!!, busLocation, activity)
    }

}
