package app.flare.flare.mainactivity

import timber.log.Timber

class ChangeNotifier(private val filterTask: FilterTask) : Runnable {
    override fun run() {
        try {
            val adapter = filterTask.filter.owner
            // The filtered list replaced the shown one, so every row is refreshed.
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Cannot call this method while RecyclerView is computing a layout or scrolling")
        }

    }
}
