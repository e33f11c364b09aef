/*
 * Watches a RecyclerView adapter. On each full data change it reads linesAdapter's item count, and
 * throws if linesAdapter is null.
 */
package app.flare.flare.mainactivity

import android.support.v7.widget.RecyclerView

class ResultsCountObserver(private val activity: MainActivity) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        super.onChanged()
        activity.linesAdapter!!.itemCount
    }
}
