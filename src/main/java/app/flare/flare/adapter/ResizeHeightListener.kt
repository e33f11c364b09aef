/*
 * Resizes the view pager to fit the second page's ETA list once that list has been laid out. It
 * uses row 0's height times the item count, plus the title, the checkbox, the second buses card's
 * margins and 20 px.
 */
package app.flare.flare.adapter

import android.view.ViewGroup
import android.view.ViewTreeObserver

class ResizeHeightListener(
        private val screen: EtaPagerAdapter,
        private val items: List<*>) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {

        val childH = screen.secondEtaList?.getChildAt(0)?.height

        val mlp = screen.secondBusesCard?.layoutParams as ViewGroup.MarginLayoutParams

        val marginBottom = mlp.bottomMargin
        val pxBottom = marginBottom.toFloat()
        val marginTop = mlp.topMargin
        val pxTop = marginTop.toFloat()




        if (childH != null) {

            val listHeight = (childH * items.size)


            var lp = screen.viewPager.layoutParams


            // Pager fits the whole list plus its title, checkbox and the card margins
            if (screen.secondEtaList != null) {
                // Example: 3 rows of 100 px give 300, and 300 + 60 + 48 + 16 + 16 + 20 gives 460.
                lp.height = (listHeight + screen.secondTitleView!!.height + screen.secondNotifyCheckBox!!.height + pxTop + pxBottom + 20).toInt()
            }

            screen.viewPager.layoutParams = lp



            screen.viewPager.requestLayout()

        }
        // Removed after the first callback, even when no row was measured.
        screen.secondEtaList?.viewTreeObserver?.removeOnGlobalLayoutListener(this)


    }

}
