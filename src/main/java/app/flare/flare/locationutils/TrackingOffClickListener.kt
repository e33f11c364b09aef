package app.flare.flare.locationutils

import android.support.design.widget.BottomSheetDialog
import android.view.View

import app.flare.flare.ui.SwitchButton

/**
 * Only unchecks the switch; the stored state and location updates are not touched.
 */
class TrackingOffClickListener(private val sb: SwitchButton, private val bdb: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        sb.setChecked(false)
        bdb.dismiss()
    }
}
