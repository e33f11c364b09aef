/*
 * Runs place autocomplete lookups for PlacesAutoCompleteAdapter. performFiltering fetches
 * predictions off the UI thread, and publishResults stores them and schedules a redraw. Each
 * refresh goes through runOnUiThread and then the adapter's handler: PostAdapterRefreshTask when
 * there are results, or PostAdapterRefreshFallback, which also clears predictions, when there are
 * none.
 */
package app.flare.flare.mainactivity

import android.widget.Filter
import timber.log.Timber

/**
 * Filter for the places autocomplete adapter
 */
class SearchPlacesFilter(val adapter: PlacesAutoCompleteAdapter) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val filterResults = FilterResults()
        // A null constraint returns empty results with a count of 0.
        if (constraint != null) {
            val predictions = adapter.fetchPredictions(constraint)

            // Assign the data to the FilterResults
            if (predictions.isNotEmpty()) {
                filterResults.values = predictions
                filterResults.count = predictions.size
            }
        }

        return filterResults
    }

    override fun publishResults(constraint: CharSequence, results: FilterResults?) {
        if (results != null && results.count > 0) {
            // values is only ever set from the fetched predictions in performFiltering.
            val filteredRoutes = results.values as MutableList<PlacesAutoCompleteAdapter.PlaceAutocomplete>
            adapter.predictions = filteredRoutes
            try {
                adapter.mContext.runOnUiThread(PostAdapterRefreshTask(this))
            } catch (e: Exception) {
                Timber.e(" Skip results")
            }
        } else {
            adapter.mContext.runOnUiThread(PostAdapterRefreshFallback(this))
        }
    }
}
