package app.flare.flare.mainactivity

import timber.log.Timber

/**
 * Second level fallback runnable wrapper for the SearchPlacesAdapter task
 */
internal class PostAdapterRefreshFallback(val filter: SearchPlacesFilter) : Runnable {

    override fun run() {
        try {
            // Unlike PostAdapterRefreshTask, a failure to post is logged here instead of
            // propagating.
            filter.adapter.handler.post(AdapterRefreshAndUpdateTask(this))
        } catch (e: Exception) {
            Timber.e(" Skip results")
        }

    }
}
