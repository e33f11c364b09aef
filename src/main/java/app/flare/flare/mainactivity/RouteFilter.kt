/*
 * Filters a LinesAdapter's reorderedLines by a case-insensitive substring match on name and writes
 * the matches into the adapter's own filteredLines. It also shows or hides the lines list and its
 * separator on the UI thread. publishResults then hands either a FilterTask or a PostNotifyTask to
 * the UI thread, depending on whether anything matched.
 */
package app.flare.flare.mainactivity

import android.view.View
import android.widget.Filter
import app.flare.flare.data.models.RouteObject

class RouteFilter constructor(val owner: LinesAdapter) : Filter() {

    override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
        val filteredResults = FilterResults()

        // A null constraint returns empty results and leaves filteredLines untouched.
        if (constraint != null) {
            // For each of the items in the data object we will perform our filtering
            owner.filteredLines = ArrayList<RouteObject>()
            // With no reorderedLines, the new list stays empty, so any non-empty query hides the
            // results.
            if (owner.reorderedLines != null) {
                for (line in owner.reorderedLines!!) {

                    // For example, the query "bu" matches a line named "City Bus 4".
                    if (line.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        // Skips lines already added, so a duplicate in reorderedLines appears
                        // once. The check uses the line's equals.
                        if (!owner.filteredLines!!.contains(line)) {
                            owner.filteredLines!!.add(line)
                        }
                    }

                }
            }
            // the filter results now will hold the filtered items; views change on the UI thread
            val noMatch = owner.filteredLines!!.isEmpty() && (constraint.toString().isNotEmpty() || constraint.toString().isNotBlank())
            // Because noMatch needs non-empty text, an empty query with no matches still makes the
            // list and separator visible.
            owner.mContext.runOnUiThread {
                if (noMatch) {
                    owner.rvLinesResult.visibility = View.GONE
                    owner.vLinesAndPlacesSeparator.visibility = View.GONE
                } else if (owner.rvLinesResult.visibility != View.VISIBLE) {
                    owner.rvLinesResult.visibility = View.VISIBLE
                    owner.vLinesAndPlacesSeparator.visibility = View.VISIBLE
                }
            }

            // The results hold the adapter's own list object, not a copy.
            filteredResults.values = owner.filteredLines
            filteredResults.count = owner.filteredLines!!.size
        }

        return filteredResults
    }

    override fun publishResults(constraint: CharSequence, results: FilterResults?) {

        // Null results or a count of 0 take the path that only refreshes the adapter.
        if (results != null && results.count > 0) {
            owner.mContext.runOnUiThread(FilterTask(this))
        } else {
            // found nothing
            owner.mContext.runOnUiThread(PostNotifyTask(this))
        }

    }

}
