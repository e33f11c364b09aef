/*
 * Reports a clicked map marker as an analytics event chosen by the kind of marker in its tag, and
 * shows the no-GPS label through the presenter.
 */
package app.flare.flare.selectedline

import com.appsee.Appsee
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

internal class MarkerClickListener(private val activity: SelectedLineActivity) : GoogleMap.OnMarkerClickListener {
    /**
     * Called when the marker is clicked
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // The kind is the tag's text before the first "|". For example, "bus|12" gives "bus", a
        // tag with no "|" is used whole, and a null tag becomes "null", which matches no case.
        val title = marker.tag.toString().substringBefore("|")
        if (title == "bus") Appsee.addEvent("step3_marker_click: bus")
        if (title == "square") Appsee.addEvent("step2_marker_click: square")
        if (title == "square label") Appsee.addEvent("step2_marker_click: square label")
        if (title == "flag") Appsee.addEvent("step3_marker_click: flag")
        if (title == "label at user point") Appsee.addEvent("step3_marker_click: label at user point")
        if (title == "noGPSLabel") activity.presenter.showNoGpsLabel()
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true
    }

}
