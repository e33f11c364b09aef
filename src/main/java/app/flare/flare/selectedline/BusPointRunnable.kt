/*
 * Holds one bus and its user point so that, when run, MapOverlayHelper draws the user marker on
 * the activity's map; googleMap must be non-null by then.
 */
package app.flare.flare.selectedline

import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.ETAResponse
import app.flare.flare.utils.MapOverlayHelper

internal class BusPointRunnable(private val activity: SelectedLineActivity, private val bus: Bus, private val point: ETAResponse.UserPoint) : Runnable {
    override fun run() {
        MapOverlayHelper.instance.showUserMarker(activity.googleMap!!, bus, point, activity)
    }
}
