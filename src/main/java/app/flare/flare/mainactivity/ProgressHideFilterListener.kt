/*
 * Called when the places filter finishes, whatever the result count. It hides the loading spinner
 * that SearchTextWatcher shows when filtering starts.
 */
package app.flare.flare.mainactivity

import android.view.View
import android.widget.Filter
import android.widget.ProgressBar
import app.flare.flare.R

/**
 * Filter listener to make the progress bar disappear again
 */
internal class ProgressHideFilterListener(private val watcher: SearchTextWatcher)
    : Filter.FilterListener {

    /**
     * i is the result count and is ignored here.
     */
    override fun onFilterComplete(i: Int) {
        val mPbPlacesLoading = watcher.activity.findViewById<ProgressBar>(R.id.pbPlacesLoading)
        mPbPlacesLoading.visibility = View.GONE
    }
}
