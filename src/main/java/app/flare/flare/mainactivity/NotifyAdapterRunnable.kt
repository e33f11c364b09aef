/*
 * Refreshes the PlacesAutoCompleteAdapter reached through its PostAdapterNotifyTask. If
 * RecyclerView rejects the call during layout or scrolling, it logs instead of crashing.
 */
package app.flare.flare.mainactivity

import timber.log.Timber

internal class NotifyAdapterRunnable(val parent: PostAdapterNotifyTask) : Runnable {
    override fun run() {
        try {
            parent.parent.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Cannot call this method while RecyclerView is computing a layout or scrolling")
        }
    }
}
