package app.flare.flare.mainactivity

import com.appsee.Appsee
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import app.flare.flare.utils.MapOverlayHelper

/**
 * Receives a click on the map marker and dispatches it
 */
internal class MarkerClickListener(private val activity: MainActivity)
    : GoogleMap.OnMarkerClickListener {

    override fun onMarkerClick(marker: Marker): Boolean {
        // Clear the stored marker options
        MapOverlayHelper.currentLocationOptions = null
        Appsee.addEvent("click_bus")
        // Pass the click to the presenter
        activity.presenter.onMarkerClick(marker)
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true
    }
}
