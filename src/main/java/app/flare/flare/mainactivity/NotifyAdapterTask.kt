/*
 * Refreshes the LinesAdapter that owns a RouteFilter, reached through PostNotifyTask. Any
 * exception from notifyDataSetChanged is logged and swallowed.
 */
package app.flare.flare.mainactivity

import timber.log.Timber

internal class NotifyAdapterTask(val parent: PostNotifyTask) : Runnable {
    override fun run() {
        try {
            parent.parent.owner.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Cannot call this method while RecyclerView is computing a layout or scrolling")
        }
    }
}
