/*
 * Handles btnGotIt on the slow-speed sheet: it turns the switch off and closes the sheet, without
 * touching stored state or location updates.
 */
package app.flare.flare.locationutils

import android.support.design.widget.BottomSheetDialog
import android.view.View

import app.flare.flare.ui.SwitchButton

class TrackingOffClickListener(private val trackingSwitch: SwitchButton, private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        trackingSwitch.setChecked(false)
        dialog.dismiss()
    }
}
