/*
 * Handles the result of a location settings check for MainActivity. When the settings already
 * satisfy the request, it builds the Google API client. When the user can fix them, it opens the
 * system resolution dialog. Any other status code is ignored, so the client is not built.
 */
package app.flare.flare.mainactivity

import android.content.IntentSender
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import timber.log.Timber

internal class LocationSettingsCallback constructor(private val activity: MainActivity) : ResultCallback<LocationSettingsResult> {

    override fun onResult(locationSettingsResult: LocationSettingsResult) {
        val status = locationSettingsResult.status
        when (status.statusCode) {
            LocationSettingsStatusCodes.SUCCESS -> {
                Timber.d("All location settings are satisfied.")
                // The client is built only on this path, so unresolved settings leave the activity
                // without one.
                activity.buildGoogleApiClient()
            }

            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                Timber.d("Location settings are not satisfied. Show the user a dialog to upgrade location settings ")
                try {
                    // The dialog's outcome returns to the activity's onActivityResult under
                    // gpsRequestCode. If the PendingIntent cannot be sent, the failure is only
                    // logged.
                    status.startResolutionForResult(activity, activity.gpsRequestCode)
                } catch (e: IntentSender.SendIntentException) {
                    Timber.d("PendingIntent unable to execute request.")
                }

            }
            else -> {
            }
        }
    }


}
