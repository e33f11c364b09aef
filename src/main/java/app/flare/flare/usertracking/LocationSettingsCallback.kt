/*
 * Acts on the outcome of a location settings check for UserTrackingActivity. When the settings are
 * met it has the activity build its Google API client; when the user must change them it starts
 * the resolution dialog, and any other status code is left unhandled.
 */
package app.flare.flare.usertracking

import android.content.IntentSender

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes

import timber.log.Timber

internal class LocationSettingsCallback internal constructor(private val activity: UserTrackingActivity) : ResultCallback<LocationSettingsResult> {

    override fun onResult(locationSettingsResult: LocationSettingsResult) {

        val status = locationSettingsResult.status
        when (status.statusCode) {
            LocationSettingsStatusCodes.SUCCESS -> {
                Timber.d("All location settings are satisfied.")
                activity.buildGoogleApiClient()
            }
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                // Show the dialog by calling startResolutionForResult().
                try {

                    Timber.d("Location settings are not satisfied. Show the user a dialog to " + "upgrade location settings ")

                    // The outcome comes back to the activity under REQUEST_CHECK_SETTINGS.
                    status.startResolutionForResult(activity, activity.REQUEST_CHECK_SETTINGS)
                } catch (e: IntentSender.SendIntentException) {
                    // If the resolution cannot be started the failure is only logged and no client
                    // is built.
                    Timber.d("PendingIntent unable to execute request.")
                }
        }
    }
}
