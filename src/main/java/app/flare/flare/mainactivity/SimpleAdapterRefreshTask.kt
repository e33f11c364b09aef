/*
 * Posted via PostSimpleAdapterRefresh. It redraws the places list, and only logs if RecyclerView
 * rejects the call during layout or scroll.
 */
package app.flare.flare.mainactivity

import timber.log.Timber

/**
 * Run the adapter change
 */
internal class SimpleAdapterRefreshTask(private val owner: PostSimpleAdapterRefresh) : Runnable {

    override fun run() {
        try {
            owner.adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Cannot call this method while RecyclerView is computing a layout or scrolling")
        }

    }
}
