package app.flare.flare.mainactivity

import android.content.Intent
import android.view.View
import app.flare.flare.R
import app.flare.flare.data.models.HistoryPlace
import app.flare.flare.lineresults.LinesResultActivity

/**
 * An entry in the history list was clicked
 */
internal class HistoryPlaceClickListener(private val adapter: PlacesAutoCompleteAdapter,
                                         private val position: Int) : View.OnClickListener {

    /**
     * Entries in history must be HistoryPlace, or the cast throws. Uses the same extra keys as
     * PlaceAutocompleteClickListener.
     */
    override fun onClick(v: View?) {
        val mapIntent = Intent(adapter.mContext, LinesResultActivity::class.java)
        // Pass the address and place id
        mapIntent.putExtra("placeAddress", (adapter.history[position]
                as HistoryPlace).address)
        // position is fixed at creation and must still index history when clicked.
        mapIntent.putExtra("placeId", (adapter.history[position]
                as HistoryPlace).placeId)
        // Pass the current lines besides the place id and address
        mapIntent.putParcelableArrayListExtra("route-objects-list", adapter.allLines)
        // Start the next activity
        adapter.mContext.startActivity(mapIntent)
        // Add pushup animation
        adapter.mContext.overridePendingTransition(
                R.anim.push_up_in, R.anim.push_up_out)
    }
}
