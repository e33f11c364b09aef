/*
 * Posted by PostAdapterRefreshTask once new predictions are stored. It redraws the places list,
 * and only logs if RecyclerView rejects the call mid-layout.
 */
package app.flare.flare.mainactivity

import timber.log.Timber

/**
 * Refresh task for the SearchPlacesAdapter
 */
internal class AdapterRefreshTask(private val wrapper: PostAdapterRefreshTask) : Runnable {

    override fun run() {
        try {
            wrapper.filter.adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Cannot call this method while RecyclerView is computing a layout or scrolling")
        }

    }
}
