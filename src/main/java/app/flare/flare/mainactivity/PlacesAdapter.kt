/*
 * Supplies place predictions to a dropdown search field. When the typed text changes, the filter
 * queries the Places API on its worker thread, waiting up to 60 seconds, copies each prediction
 * out of the result buffer and releases it. publishResults then replaces the adapter's items on
 * the UI thread. Rows and the text a chosen row puts into the field both use the prediction's full
 * text.
 */
package app.flare.flare.mainactivity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.AutocompletePredictionBuffer
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLngBounds
import java.util.concurrent.TimeUnit

/**
 * Place predictions for the search field, limited to the bounds and the filter it is made with.
 */
class PlacesAdapter(context: Context,
                    private val client: GoogleApiClient,
                    private val bounds: LatLngBounds,
                    private val placeFilter: AutocompleteFilter)
    : ArrayAdapter<AutocompletePrediction>(context, android.R.layout.simple_dropdown_item_1line), Filterable {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The one-line dropdown layout is a single TextView, so the cast holds; its text is
        // replaced because ArrayAdapter would otherwise show toString.
        val row = super.getView(position, convertView, parent) as TextView
        row.text = getItem(position)?.getFullText(null)
        return row
    }

    override fun getFilter(): Filter = object : Filter() {
        // Runs on the filter thread, so waiting for the predictions is fine here.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // A null constraint gives empty results, which empties the list.
            if (constraint != null) {
                val buffer = Places.GeoDataApi.getAutocompletePredictions(client, constraint.toString(), bounds, placeFilter)
                        .await(60, TimeUnit.SECONDS) as AutocompletePredictionBuffer
                if (buffer.status.isSuccess) {
                    // freeze copies each prediction so it stays usable after the buffer is
                    // released below.
                    val predictions = buffer.map { it.freeze() }
                    results.values = predictions
                    results.count = predictions.size
                }
                // Released on success and failure alike; a failed status leaves the results empty.
                buffer.release()
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            clear()
            // A count of 0 also covers a failed query, so stale predictions are cleared rather
            // than kept.
            if (results != null && results.count > 0) {
                @Suppress("UNCHECKED_CAST")
                addAll(results.values as List<AutocompletePrediction>)
            }
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
                (resultValue as? AutocompletePrediction)?.getFullText(null) ?: super.convertResultToString(resultValue)
    }
}
