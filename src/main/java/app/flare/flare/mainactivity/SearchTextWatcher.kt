package app.flare.flare.mainactivity

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import app.flare.flare.R

/**
 * TextWatcher for the place autocomplete search box
 */
class SearchTextWatcher(val activity: MainActivity) : TextWatcher {

    /**
     * Any exception ends this call quietly. That includes a null linesAdapter, or the thrown
     * exception when placesAdapter is null.
     */
    override fun afterTextChanged(editable: Editable?) {
        try {
            val linesAdapter = activity.linesAdapter!!
            // Lines are hidden only when filtering typed text left none; with no text the list shows
            // the catalogue. Otherwise they keep the visibility set in beforeTextChanged.
            if (linesAdapter.filteredLines.isEmpty() && !editable.isNullOrBlank()) { // Set line results to invisible
                val mRVLinesResult = activity.findViewById<RecyclerView>(R.id.rvLinesResult)
                mRVLinesResult.visibility = View.GONE
            }
            if (activity.placesAdapter != null) {
                if (activity.placesAdapter!!.itemCount > 0) {
                    // Scroll the place results to the top
                    val mRVPlacesResult =
                            activity.findViewById<RecyclerView>(R.id.rvPlacesResult)
                    // Scrolling happens only when there are rows, so position 0 always exists.
                    mRVPlacesResult.smoothScrollToPosition(0)
                }

                activity.findViewById<RecyclerView>(R.id.rvPlacesResult)// Swap in the places adapter
                        .swapAdapter(activity.placesAdapter, true)
                activity.findViewById<RecyclerView>(R.id.rvPlacesResult).scrollBy(0, 0)
                // A one-pixel scroll changes the scroll position, which reports a scroll change to
                // this view's scroll listener.
                activity.findViewById<NestedScrollView>(R.id.bsMainRL).scrollBy(0, 1)
            } else throw NullPointerException()
        } catch (e: Exception) {
            return
        }

    }

    /**
     * Runs before every edit, so both result lists are made visible again before filtering.
     * afterTextChanged may hide the lines afterwards.
     */
    override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {
        try {
            activity.findViewById<NestedScrollView>(R.id.bsMainRL).requestLayout()
            // Swap in the places adapter
            activity.findViewById<RecyclerView>(R.id.rvPlacesResult)
                    .swapAdapter(activity.placesAdapter, true)
            activity.findViewById<RecyclerView>(R.id.rvPlacesResult).scrollBy(0, 0)
            // Dropping cached view holders makes rows bind fresh after the adapter swap.
            activity.findViewById<RecyclerView>(R.id.rvPlacesResult).recycledViewPool.clear()
            // Set place result list to visible
            val mLLPlacesView = activity.findViewById<RecyclerView>(R.id.rvPlacesResult)
            mLLPlacesView.visibility = View.VISIBLE
            // Set line result list to visible
            val mRVLinesResult = activity.findViewById<RecyclerView>(R.id.rvLinesResult)
            mRVLinesResult.visibility = View.VISIBLE
        } catch (e: Exception) {
            Log.i("Inconsistency detected:", " Skip results")
        }

    }

    /**
     * Nothing happens while googleApiClient is null. While it is not connected, connect() is called
     * and this change is not filtered.
     */
    override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {
        if (MainActivity.googleApiClient != null) {
            if (MainActivity.googleApiClient!!.isConnected) {
                // Only filter for non-blank input
                if (s.toString().isNotBlank()) {
                    try {
                        // With isSearching true, MainScrollListener refreshes lines instead of
                        // appending route batches.
                        activity.isSearching = true
                        // Reset lines result
                        activity.linesAdapter!!.setReorderedRouteObjects(RouteBatches.allRoutes)
                        // The lines are reset to all routes before filtering, so the filter starts
                        // from the full list, not the previous result.
                        activity.linesAdapter!!.filteredLines = ArrayList(
                                RouteBatches.allRoutes)

                        val monitorProgress = activity.findViewById<ProgressBar>(R.id.pbPlacesLoading)
                        // Hidden again by ProgressHideFilterListener when the places filter
                        // finishes. If placesAdapter is null, no filter runs.
                        monitorProgress.visibility = View.VISIBLE
                        activity.findViewById<RecyclerView>(R.id.rvPlacesResult).recycledViewPool.clear()
                        // Filter places, hiding the progress bar when done
                        activity.placesAdapter?.filter?.filter(s
                                .toString(), ProgressHideFilterListener(this))

                        // Filter lines
                        activity.linesAdapter!!.filter.filter(s.toString())
                        activity.findViewById<RecyclerView>(R.id.rvPlacesResult)// Swap in the places adapter
                                .swapAdapter(activity.placesAdapter, true)
                        activity.findViewById<RecyclerView>(R.id.rvPlacesResult).scrollBy(0, 0)
                    } catch (e: Exception) {
                        Log.i("Inconsistency detected:", " Skip results")
                    }

                } else
                    try {
                        // Blank input sets isSearching to false, so scrolling appends route
                        // batches again.
                        activity.isSearching = false
                        // Reset line results
                        activity.linesAdapter!!.setReorderedRouteObjects(RouteBatches.allRoutes)
                        // Clear predictions
                        if (activity.placesAdapter != null)
                            activity.placesAdapter!!.clearPredictions()
                        // Clear filter
                        activity.linesAdapter!!.clearFilter()
                        activity.findViewById<RecyclerView>(R.id.rvPlacesResult).recycledViewPool.clear()
                        // Swap in the places adapter
                        activity.findViewById<RecyclerView>(R.id.rvPlacesResult)
                                .swapAdapter(activity.placesAdapter, true)
                        activity.findViewById<RecyclerView>(R.id.rvPlacesResult).scrollBy(0, 0)
                        if (activity.placesAdapter != null)
                            // Null checks here let either adapter be missing without skipping the
                            // other's refresh.
                            activity.placesAdapter!!.notifyDataSetChanged()
                        if (activity.linesAdapter != null)
                            activity.linesAdapter!!.notifyDataSetChanged()
                    } catch (ignored: Exception) {
                        Log.i("Inconsistency detected:", " Skip results")
                    }

            } else {
                MainActivity.googleApiClient!!.connect()
            }
        }
    }

}
