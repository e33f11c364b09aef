/*
 * Handles a place-details result by storing the first place on the activity and returning its name
 * and coordinates as an OK result. It then closes the search screen.
 */
package app.flare.flare.mainactivity

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.places.PlaceBuffer
import com.google.android.gms.maps.model.LatLng

class PlaceResultCallback(private val activity: ActivitySearch) : ResultCallback<PlaceBuffer> {

    override fun onResult(places: PlaceBuffer) {
        // On failure the buffer is released and the screen stays open with no result set.
        if (!places.status.isSuccess) {
            places.release()
            return
        }
        // Only the first place is used, which requires a successful buffer to hold at least one
        // entry.
        activity.place = places.get(0)
        val latlng: LatLng? = activity.place?.latLng
        val placeName: CharSequence? = activity.place?.name
        val theIntent: Intent = Intent(activity.baseContext, MainActivity::class.java)
        theIntent.putExtra("placeName", placeName)
        theIntent.putExtra("placeLatlng", latlng)
        activity.setResult(Activity.RESULT_OK, theIntent)
        activity.finish()
        // The buffer is released last, after the name and latLng have been read from it.
        places.release()

    }
}
