package app.flare.flare.mainactivity

import timber.log.Timber

class ChangeNotifier(private val filterTask: FilterTask) : Runnable {
    override fun run() {
        try {
            val adapter = filterTask.filter.owner
            // reorderedLines must be set first; if it is null, the throw is caught below.
            if (adapter.mLines.size != adapter.reorderedLines!!.size) {
                // Large result sets only announce their first positions as inserted
                if (filterTask.results.count > 15) {
                    for (line in adapter.filteredLines)
                        if (adapter.filteredLines.indexOf(line) <= 15)
                            adapter.notifyItemInserted(adapter.filteredLines.indexOf(line))
                } else
                    adapter.notifyDataSetChanged()
            } else
                adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.b("Cannot call this method while RecyclerView is computing a layout or scrolling")
        }

    }
}
