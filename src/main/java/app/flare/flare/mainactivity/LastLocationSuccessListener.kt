/*
 * Hands the last known location to MainActivity.updateLocation.
 */
package app.flare.flare.mainactivity

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Places the retrieved location in the activity
 */
internal class LastLocationSuccessListener(private val activity: MainActivity)
    : OnSuccessListener<Location> {

    override fun onSuccess(location: Location?) {
        // A null location is skipped, so the activity keeps its previous location.
        if (location != null) {
            activity.updateLocation(location)
        }
    }
}
