/*
 * Adds one check after each of the two nested-scroll callbacks this behavior receives. The base
 * class first moves the bar as usual. Then stopFlingAtLimit compares the bar's offset with the
 * scroll direction, and for a non-touch scroll that pushes past the end the bar has reached, it
 * stops the target's nested scroll. Touch scrolls pass through unchanged.
 */
package app.flare.flare.ui

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View

/**
 * AppBarLayout behavior that stops a fling's nested scroll once the bar is fully expanded or
 * collapsed, so the fling does not keep pushing against the limit.
 */
class FixAppBarLayoutBehavior : AppBarLayout.Behavior {

    constructor() : super()

    /**
     * Layout inflation calls this two-argument constructor when XML names this behavior.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View,
                                dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        // Here the direction comes from the distance the target left unconsumed.
        stopFlingAtLimit(dyUnconsumed, child, target, type)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View,
                                   dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        stopFlingAtLimit(dy, child, target, type)
    }

    private fun stopFlingAtLimit(dy: Int, child: AppBarLayout, target: View, type: Int) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            val offset = topAndBottomOffset
            // topAndBottomOffset is 0 when fully expanded and -totalScrollRange when fully
            // collapsed. With a range of 200, a negative dy at offset 0 or a positive dy at offset
            // -200 stops the scroll, while at offset -80 either direction goes on.
            if (dy < 0 && offset == 0 || dy > 0 && offset == -child.totalScrollRange) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH)
            }
        }
    }
}
