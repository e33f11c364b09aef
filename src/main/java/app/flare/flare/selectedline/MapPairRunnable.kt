/*
 * Holds one bus and its new LatLng so that, when run, MapOverlayHelper moves that bus's marker on
 * the activity's map; googleMap must be set.
 */
package app.flare.flare.selectedline

import app.flare.flare.data.models.Bus
import app.flare.flare.utils.MapOverlayHelper
import com.google.android.gms.maps.model.LatLng

internal class MapPairRunnable(private val activity: SelectedLineActivity, private val pair: Pair<Bus, LatLng>) : Runnable {
    override fun run() {
        MapOverlayHelper.instance.updateBusMarker(activity.googleMap!!, pair, activity)
    }
}
