package app.flare.flare.lineresults

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.places.PlaceBuffer
import com.google.android.gms.maps.model.LatLng

//Geolookup
internal class PlaceLookupCallback(

        private val callback: (latLng: LatLng) -> Unit): ResultCallback<PlaceBuffer>{

    /**
     * Only the first place's coordinates are passed on; any further results in the buffer are
     * ignored.
     */
    override fun onResult(places: PlaceBuffer) {

        val status: Status = places.status

        // An unknown place id succeeds with an empty buffer, which has no coordinates to pass on.
        if (status.isSuccess && places.count > 0) {
            callback(places[0].latLng)
        }
        // Release runs on both paths, so the buffer is freed even when the status check fails.
        places.release()
    }

}
