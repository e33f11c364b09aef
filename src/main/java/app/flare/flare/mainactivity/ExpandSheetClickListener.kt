/*
 * Expands the main activity's bottom sheet on click; while bottomSheetBehavior is null, the click
 * does nothing.
 */
package app.flare.flare.mainactivity

import android.support.design.widget.BottomSheetBehavior
import android.view.View

internal class ExpandSheetClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(p0: View) {
        activity.bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
}
