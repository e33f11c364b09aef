/*
 * Handles btnGoOn on the slow-speed sheet. It turns the switch on and runs toggleTracking with the
 * captured coordinates, which opens the line-selection or stop sheet, then closes this sheet.
 */
package app.flare.flare.locationutils

import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.FragmentActivity
import android.view.View

import app.flare.flare.ui.SwitchButton

class TrackingOnClickListener(private val trackingManager: TrackingManager, private val trackingSwitch: SwitchButton, private val activity: FragmentActivity, val userLat: Double, val userLng: Double, private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        trackingSwitch.setChecked(true)

        trackingManager.toggleTracking(activity, userLat, userLng)

        dialog.dismiss()
    }
}
