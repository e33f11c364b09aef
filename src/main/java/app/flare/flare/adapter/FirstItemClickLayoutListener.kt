/*
 * Clicks the first row of the first page's ETA list once that row has a view holder. It stays
 * registered through every layout pass until then.
 */
package app.flare.flare.adapter

import android.view.ViewTreeObserver

class FirstItemClickLayoutListener(private val screen: EtaPagerAdapter) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val view =  screen.firstEtaList
        if (view != null) {
            val holder = view.findViewHolderForAdapterPosition(0)
            if (holder != null) {
                holder.itemView.performClick()

                // Only removed once the click has happened, so it keeps retrying on later layout
                // passes.
                screen.firstEtaList?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }

        }
    }
}
