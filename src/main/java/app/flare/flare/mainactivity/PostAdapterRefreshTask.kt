package app.flare.flare.mainactivity

/**
 * Second level runnable wrapper for the SearchPlacesAdapter task
 */
internal class PostAdapterRefreshTask(val filter: SearchPlacesFilter) : Runnable {

    override fun run() {
        // Posting to the adapter's handler defers the refresh to a later message loop pass instead
        // of running it inside the current one.
        filter.adapter.handler.post(AdapterRefreshTask(this))
    }
}
