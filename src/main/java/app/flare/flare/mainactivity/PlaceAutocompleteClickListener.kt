package app.flare.flare.mainactivity

import android.content.Intent
import android.view.View
import app.flare.flare.R
import app.flare.flare.lineresults.LinesResultActivity

/**
 * An entry in the autocomplete list was clicked
 */
internal class PlaceAutocompleteClickListener(private val adapter: PlacesAutoCompleteAdapter,
                                              private val position: Int) : View.OnClickListener {

    /**
     * position is fixed when the listener is created and must still index predictions at click
     * time. The extra keys must match what LinesResultActivity reads.
     */
    override fun onClick(v: View?) {
        val mapIntent = Intent(adapter.mContext, LinesResultActivity::class.java)
        // Pass the address and place id
        mapIntent.putExtra("placeAddress", adapter.predictions[position]
                .description.toString())
        // toString() passes the place id on as a plain String extra.
        mapIntent.putExtra("placeId", adapter.predictions[position]
                .placeId.toString())
        // Pass the current lines besides the place id and address
        mapIntent.putParcelableArrayListExtra("route-objects-list", adapter.allLines)
        // Start the next activity
        adapter.mContext.startActivity(mapIntent)
        // Add pushup animation
        adapter.mContext.overridePendingTransition(
                R.anim.push_up_in, R.anim.push_up_out)
    }
}
