/*
 * Grows the view pager to fit the first page's whole ETA list once that list has been laid out.
 * The height is the first row's height times the item count, plus the title, the checkbox, the
 * first buses card's vertical margins and a fixed 80 px. The card below is then re-anchored to the
 * pager, and a second layout pass is posted 500 ms later.
 */
package app.flare.flare.adapter

import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.view.ViewGroup
import android.view.ViewTreeObserver

import app.flare.flare.R

class ExpandHeightListener(
        private val screen: EtaPagerAdapter,
        private val items: List<*>) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {

        // Every row is taken to be as tall as row 0. An empty or unmeasured list gives null and
        // skips the resize.
        val childH = screen.firstEtaList?.getChildAt(0)?.height
        if (childH != null) {
            val listHeight = (childH * items.size)

            val lp = screen.viewPager.layoutParams
            val mlp = screen.firstBusesCard?.layoutParams as ViewGroup.MarginLayoutParams

            val marginBottom = mlp.bottomMargin
            val marginTop = mlp.topMargin

            val pxBottom = marginBottom.toFloat()
            val pxTop = marginTop.toFloat()


            // Pager fits the whole list plus its title, checkbox and the card margins
            if (screen.firstTitleView != null) {
                // Example: 5 rows of 100 px give 500, and 500 + title 60 + checkbox 48 + margins
                // 16 + 16 + 80 gives 720.
                lp.height = (listHeight + screen.firstTitleView!!.height + screen.firstNotifyCheckBox!!.height + pxTop+ pxBottom + 80).toInt()
            }

            screen.viewPager.layoutParams = lp


            screen.viewPager.requestLayout()

            val constraintSet = ConstraintSet()
            val constraintLayout = screen.viewPager.parent as ConstraintLayout

            constraintSet.clone(constraintLayout)
            constraintSet.connect(R.id.rvFirstBusEtaCard, ConstraintSet.TOP, R.id.vpSelectedLine, ConstraintSet.BOTTOM, 0)
            constraintSet.applyTo(constraintLayout)


            Handler().postDelayed(RelayoutRunnable(constraintLayout), 500)


        }
        // Runs after the first callback whether or not a resize happened.
        screen.firstEtaList?.viewTreeObserver?.removeOnGlobalLayoutListener(this)


    }

}
