/*
 * Receives location updates and passes each fix to MainActivity.updateLocation.
 */
package app.flare.flare.mainactivity

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/**
 * Updates the location in the activity
 */
class LocationUpdateCallback(private val activity: MainActivity) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult?) {
        if (locationResult != null) {
            // A result may carry several fixes, so updateLocation runs once per fix, in list
            // order.
            for (location in locationResult.locations) {
                activity.updateLocation(location)
            }

        }
    }
}
