/*
 * Builds a bottom-sheet alert with the given text and a dismiss button, and stores it on the
 * activity.
 */
package app.flare.flare.selectedline

import android.support.design.widget.BottomSheetDialog
import android.widget.Button
import android.widget.TextView
import app.flare.flare.R

internal class ShowAlertRunnable(val activity: SelectedLineActivity, val text: String) : Runnable {
    public override fun run() {
        // Only one sheet is ever built. While activity.bottomSheet is non-null, later runs do
        // nothing, even when their text differs.
        if (activity.bottomSheet == null) {
            val view = activity.layoutInflater.inflate(R.layout.bottom_sheet_alert, null)
            activity.bottomSheet = BottomSheetDialog(activity)
            activity.bottomSheet?.setContentView(view)
            val bDismiss = view.findViewById<Button>(R.id.bDismiss)
            val alertText = view.findViewById<TextView>(R.id.tvAlertText)
            alertText.text = text
            bDismiss.setOnClickListener(DismissClickListener(this))
            // When the activity is not resumed, the sheet is still built and stored but never
            // shown, and later runs then skip it as well.
            if (activity.resumed) activity.bottomSheet?.show()
        }
    }
}
