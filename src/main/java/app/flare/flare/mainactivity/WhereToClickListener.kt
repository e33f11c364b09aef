/*
 * On click, first requests focus for etWhereTo and then expands the bottom sheet; while
 * bottomSheetBehavior is null, only the focus changes.
 */
package app.flare.flare.mainactivity

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.EditText
import app.flare.flare.R

internal class WhereToClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(p0: View) {
        activity.findViewById<EditText>(R.id.etWhereTo).requestFocus()
        activity.bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
}
