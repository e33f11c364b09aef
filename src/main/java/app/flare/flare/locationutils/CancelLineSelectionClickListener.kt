/*
 * Backs out of the line-selection sheet by closing it, turning the sTrackMe switch off and
 * stopping location updates.
 */
package app.flare.flare.locationutils

import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.FragmentActivity
import android.view.View

import app.flare.flare.R
import app.flare.flare.ui.SwitchButton

class CancelLineSelectionClickListener(private val dialog: BottomSheetDialog, private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View?) {

        dialog.dismiss()
        val trackingSwitch = activity.findViewById<SwitchButton>(R.id.sTrackMe)
        trackingSwitch.setChecked(false)
        LocationTracker.connectClient()
        LocationTracker.stopLocationUpdates(activity)
        // Empties the shared line list, while the stored tracking flag in the app.flare.driver
        // preferences is left as it was.
        TrackingManager.lines.clear()
    }
}
