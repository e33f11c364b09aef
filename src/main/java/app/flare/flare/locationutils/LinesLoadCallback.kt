/*
 * Fills the tracking-details spinner with the lines around the user once they arrive, then swaps
 * the progress bar for the line layout. The received list is also stored in TrackingManager.lines,
 * so a spinner position matches the same line there when the caller's list starts empty. A failure
 * changes nothing, which leaves the progress bar showing.
 */
package app.flare.flare.locationutils

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import app.flare.flare.R
import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.LineAroundUser

class LinesLoadCallback(
        private val listener: AdapterView.OnItemSelectedListener,
        private val lines: ArrayList<String>,
        private val activity: FragmentActivity,
        private val rootView: View,
        private val pbLoadingLines: ProgressBar,
        private val llLines: LinearLayout
) : FlareCallbacks.OnGetLinesAroundUser {
    override fun onLinesAroundUserFailed() {}

    /**
     * Entries are appended to the caller's list, after anything already in it, in the same order
     * stored in TrackingManager.lines.
     */
    override fun onLinesAroundUserReceived(linesAroundUser: List<LineAroundUser>) {
        TrackingManager.lines = linesAroundUser.toMutableList()
        for (line in linesAroundUser) {
            // Each label joins the line's name and destination with an arrow, so name 12 and
            // destination Centre become "12 -> Centre".
            lines.add(line.name + " -> " + line.destination)
        }
        val spinnerAdapter = ArrayAdapter(activity,
                R.layout.spinner_item, lines)
        val spinner = rootView.findViewById<Spinner>(R.id.spTrackingDetails)
        spinner.adapter = spinnerAdapter
        spinnerAdapter.notifyDataSetChanged()
        // Selection events go to the caller's listener, which can map a position back to
        // TrackingManager.lines.
        spinner.onItemSelectedListener = listener
        pbLoadingLines.visibility = View.GONE
        llLines.visibility = View.VISIBLE
    }

}
