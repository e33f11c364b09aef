package app.flare.flare.mainactivity

internal class PostAdapterNotifyTask(val parent: PlacesAutoCompleteAdapter) : Runnable {
    override fun run() {
        // Queues the refresh on the adapter's handler instead of running it immediately.
        parent.handler.post(NotifyAdapterRunnable(this))
    }
}
