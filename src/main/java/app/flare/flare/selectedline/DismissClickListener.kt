/*
 * Dismisses the activity's current bottom sheet, if there is one, when the attached view is
 * clicked.
 */
package app.flare.flare.selectedline

import android.view.View

internal class DismissClickListener(private val owner: ShowAlertRunnable) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.activity.bottomSheet?.dismiss()
    }
}
