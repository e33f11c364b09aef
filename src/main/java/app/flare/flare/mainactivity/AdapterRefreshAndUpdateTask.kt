/*
 * Posted by PostAdapterRefreshFallback when a filter pass yields no predictions. It redraws the
 * places list, then empties its predictions.
 */
package app.flare.flare.mainactivity

import timber.log.Timber

/**
 * Refresh task for the SearchPlacesAdapter
 */
internal class AdapterRefreshAndUpdateTask(private val owner: PostAdapterRefreshFallback)
    : Runnable {

    override fun run() {
        try {
            owner.filter.adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Cannot call this method while RecyclerView is computing a layout or scrolling")
        }

        // This runs even when the redraw above failed and was only logged.
        owner.filter.adapter.clearPredictions()
    }
}
