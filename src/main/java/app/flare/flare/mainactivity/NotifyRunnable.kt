/*
 * Refreshes every row of a LinesAdapter when run, logging a warning instead of propagating any
 * exception from the refresh.
 */
package app.flare.flare.mainactivity

import timber.log.Timber

class NotifyRunnable(private val adapter: LinesAdapter) : Runnable {
    override fun run() {
        try {
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Cannot call this method while RecyclerView is computing a layout or scrolling")
        }

    }
}
