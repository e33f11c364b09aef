package app.flare.flare.mainactivity

/**
 * Wrapper for the post event
 */
internal class PostSimpleAdapterRefresh(
        // Adapter to refresh
        val adapter: PlacesAutoCompleteAdapter) : Runnable {

    override fun run() {
        // The refresh is deferred through the adapter's handler instead of running inline.
        adapter.handler.post(SimpleAdapterRefreshTask(this))
    }
}
