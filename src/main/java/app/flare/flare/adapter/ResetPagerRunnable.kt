/*
 * Moves a row's pager back to its first page; LineCollectionAdapter posts it one second after
 * showing page 1.
 */
package app.flare.flare.adapter

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView

import app.flare.flare.R

internal class ResetPagerRunnable(private val holder: RecyclerView.ViewHolder) : Runnable {

    override fun run() {

        holder.itemView.findViewById<ViewPager>(R.id.vpBusTrackingItem).currentItem = 0

    }

}
