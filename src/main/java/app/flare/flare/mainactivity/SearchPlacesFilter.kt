package app.flare.flare.mainactivity

import android.widget.Filter
import timber.log.Timber

/**
 * Filter for the places autocomplete adapter
 */
class SearchPlacesFilter(val adapter: SearchPlacesAdapter) : Filter() {

    /**
     * A null constraint gives empty results with count 0.
     */
    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val filterResults = FilterResults()
        if (constraint != null) {
            adapter.predictions = adapter.filterPredictions(constraint)

            // Assign the data to the FilterResults
            if (adapter.predictions.isNotEmpty()) {
                filterResults.values = adapter.predictions
                filterResults.count = adapter.predictions.size
            }
        }

        return filterResults
    }

    /**
     * Zero or null results take the fallback, which refreshes and then clears predictions.
     */
    override fun publishResults(constraint: CharSequence, results: FilterResults?) {
        if (results != null && results.count > 0) {
            // values is only ever set from adapter.predictions in performFiltering.
            val filteredRoutes = results.values as MutableList<SearchPlacesAdapter.PlaceAutocomplete>
            adapter.predictions = filteredRoutes
            try {
                adapter.activity.runOnUiThread(PostAdapterRefreshTask(this))
            } catch (e: Exception) {
                Timber.c(" Skip results")
            }
        } else {
            adapter.activity.runOnUiThread(PostAdapterRefreshFallback(this))
        }
    }
}
