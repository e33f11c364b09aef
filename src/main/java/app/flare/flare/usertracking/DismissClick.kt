/*
 * Click listener that only dismisses the bottom sheet dialog it was given.
 */
package app.flare.flare.usertracking

import android.support.design.widget.BottomSheetDialog
import android.view.View

class DismissClick internal constructor(private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
