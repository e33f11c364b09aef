package app.flare.flare.mainactivity

internal class PostNotifyTask(
    val parent: RouteFilter
) : Runnable {
    override fun run() {
        // The refresh is queued on the owner's handler instead of running inside this call.
        parent.owner.handler.post(NotifyAdapterTask(this))
    }
}
