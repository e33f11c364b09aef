/*
 * When run, passes one polyline item to MapOverlayHelper to update its route on the activity's
 * map; googleMap must be non-null then.
 */
package app.flare.flare.selectedline

import app.flare.flare.data.models.ETAResponse
import app.flare.flare.utils.MapOverlayHelper

internal class PolylineRunnable(private val activity: SelectedLineActivity, private val item: ETAResponse.PolylinesItem) : Runnable {
    override fun run() {
        MapOverlayHelper.instance.updateRoute(item, activity.googleMap!!)
    }
}
