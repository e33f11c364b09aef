/*
 * Prevents the app bar from being collapsed or expanded by dragging the bar itself.
 */
package app.flare.flare.selectedline

import android.support.design.widget.AppBarLayout

internal class NoDragCallback : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
        return false
    }
}
