/*
 * Clicks row 0 of the second page's ETA list once it has a view holder. It retries on each layout
 * pass until then.
 */
package app.flare.flare.adapter

import android.view.ViewTreeObserver

class SecondItemClickLayoutListener(private val screen: EtaPagerAdapter) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val view =  screen.secondEtaList
        if (view != null) {
            val holder = view.findViewHolderForAdapterPosition(0)
            if (holder != null) {
                holder.itemView.performClick()

                screen.secondEtaList?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        }
    }
}
