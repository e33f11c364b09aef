/*
 * Lists line collections in a RecyclerView where each row is a swipeable pager with one page per
 * live line and a dot indicator. Callers add, remove or replace collections. Remove and replace
 * look the entry up by lineId, act only on the first match and do nothing when there is no match.
 * Each bind builds a fresh LineViewPagerAdapter, and the first row briefly shows its second page.
 */
package app.flare.flare.adapter

import android.content.Context
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.flare.flare.R
import app.flare.flare.data.models.LineCollection

import me.relex.circleindicator.CircleIndicator

class LineCollectionAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var lineCollections = ArrayList<LineCollection>()
    private var otherLineCollections = ArrayList<LineCollection>()

    /**
     * Appends at the end, so the inserted position is the new size minus one.
     */
    fun addLineCollection(lineCollection: LineCollection) {

        lineCollections.add(lineCollection)

        notifyItemInserted(lineCollections.size - 1)

    }

    /**
     * Matches by lineId rather than by object identity, so passing a different instance of the
     * same line removes the stored one.
     */
    fun removeLineCollection(lineCollection: LineCollection) {

        val filteredCollection = lineCollections.filter { it.lineId == lineCollection.lineId }

        if(filteredCollection.isNotEmpty()) {

            val index = lineCollections.indexOf(filteredCollection[0])

            lineCollections.removeAt(index)

            notifyItemRemoved(index)

        }

    }

    override fun getItemCount(): Int {

        return lineCollections.size

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val lineCollection = lineCollections[position]

        // A new pager adapter is built on every bind, so a recycled row always shows the
        // collection at its current position.
        val adapter = LineViewPagerAdapter(context, lineCollection)

        with (holder.itemView.findViewById<ViewPager>(R.id.vpBusTrackingItem)) {

            setAdapter(adapter)

        }

        with (holder.itemView.findViewById<CircleIndicator>(R.id.indicator)) {

            setViewPager(holder.itemView.findViewById(R.id.vpBusTrackingItem))

        }

        // Registers the indicator's observer on the new adapter so its dots are redrawn when the
        // adapter reports a data set change.
        with (holder.itemView.findViewById<CircleIndicator>(R.id.indicator)) {

            adapter.registerDataSetObserver(this.dataSetObserver)

        }

        // Only the first row does this: it jumps to page 1, and ResetPagerRunnable moves it back
        // to page 0 one second later through a Handler on the binding thread.
        if(position == 0) {

            // Briefly show the second page, then return to the first
            holder.itemView.findViewById<ViewPager>(R.id.vpBusTrackingItem).currentItem = 1

            Handler().postDelayed(ResetPagerRunnable(holder), 1000)

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.bus_tracking_item, parent, false)

        return ViewHolderLines(view)

    }

    inner class ViewHolderLines(recyclerItem: View): RecyclerView.ViewHolder(recyclerItem) {

        private val pager: ViewPager = recyclerItem.findViewById<View>(R.id.vpBusTrackingItem) as ViewPager

    }

    /**
     * Swaps in the new collection at the index of the stored one with the same lineId, then
     * rebinds that row, which rebuilds its pager adapter.
     */
    fun replaceLineCollection(lineCollection: LineCollection, position: Int) {

        val filteredCollection = lineCollections.filter { it.lineId == lineCollection.lineId }

        if(filteredCollection.isNotEmpty()) {

            val index = lineCollections.indexOf(filteredCollection[0])

            lineCollections[index] = lineCollection

            notifyItemChanged(index)

        }

    }

}
