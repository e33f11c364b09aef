/*
 * Refreshes a LinesAdapter directly. Any exception from notifyDataSetChanged, such as during
 * layout or scrolling, is logged and swallowed.
 */
package app.flare.flare.mainactivity

import timber.log.Timber

internal class NotifyDataSetChangedTask(private val adapter: LinesAdapter) : Runnable {
    override fun run() {
        try {
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Cannot call this method while RecyclerView is computing a layout or scrolling")
        }
    }
}
