/*
 * Handles confirmation of stopping tracking: it flips the tracking state, refreshes the button,
 * clears preferences, closes the sheet, stops activity and location updates and clears bus
 * markers.
 */
package app.flare.flare.usertracking

import android.support.design.widget.BottomSheetDialog
import android.view.View

import app.flare.flare.locationutils.LocationTracker
import app.flare.flare.utils.BusMarkerManager

class StopTrackingConfirmClick internal constructor(private val outer: TrackingButtonClick, private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        // The state is toggled first so the button update shows the new state.
        outer.activity.toggleTrackingState()
        outer.activity.updateTrackingButton()
        outer.activity.clearPreferences()
        dialog.dismiss()
        outer.activity.removeActivityUpdates()
        LocationTracker.stopLocationUpdates(outer.activity)
        BusMarkerManager.clearBusMarkers()
    }
}
