/*
 * Closes the stop-tracking sheet without stopping: it sets the sTrackMe switch back on and
 * restarts location updates, leaving the stored tracking flag unchanged.
 */
package app.flare.flare.locationutils

import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.FragmentActivity
import android.view.View

import app.flare.flare.R
import app.flare.flare.ui.SwitchButton

class KeepTrackingClickListener(private val dialog: BottomSheetDialog, val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        val trackingSwitch = activity.findViewById<SwitchButton>(R.id.sTrackMe)
        trackingSwitch.setChecked(true)
        LocationTracker.connectClient()
        LocationTracker.startLocationUpdates(activity, activity)
    }
}
