/*
 * Handles the result of a location-settings check for NoInternetActivity. On SUCCESS the activity
 * returns RESULT_OK and finishes. When RESOLUTION_REQUIRED, the system dialog is started under the
 * activity's locationRequestCode, so the user's answer comes back to that activity. Any other
 * status code does nothing, and the activity stays open.
 */
package app.flare.flare.utils

import android.app.Activity
import android.content.IntentSender

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes

import timber.log.Timber

internal class LocationSettingsCallback

    (private val activity: NoInternetActivity) : ResultCallback<LocationSettingsResult> {

        override fun onResult(result: LocationSettingsResult) {
            val status = result.status
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> {
                    Timber.d("All location settings are satisfied.")
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
            }
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {

                    Timber.d("Location settings are not satisfied. Show the user a dialog to upgrade location settings ")

                    try {
                        // Show the dialog by calling startResolutionForResult().
                        status.startResolutionForResult(activity, activity.locationRequestCode)
                    } catch (e: IntentSender.SendIntentException) {
                        // If the dialog cannot be launched, the failure is only logged and the
                        // activity stays open.
                        Timber.d("PendingIntent unable to execute request.")
                    }

                }
            }

        }
}
