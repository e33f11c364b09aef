/*
 * Turns a tapped autocomplete prediction into a place-details request by its place id, with the
 * result delivered to the given callback.
 */
package app.flare.flare.mainactivity

import android.view.View
import android.widget.AdapterView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.Places

class PlaceItemClickListener(private val activity: ActivitySearch, private val client: GoogleApiClient, private val callback: PlaceResultCallback?): AdapterView.OnItemClickListener{
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Without placesAdapter, the item or its place id, nothing is looked up.
        val item: AutocompletePrediction? = activity.placesAdapter?.getItem(position)
        val placeId: String = item?.placeId ?: return
        // The lookup completes asynchronously, so onItemClick returns before the place arrives.
        Places.GeoDataApi.getPlaceById(client, placeId).setResultCallback(callback)
    }
}
