package app.flare.flare.locationutils

import android.content.Context
import android.preference.PreferenceManager

/**
 * Whether background location updates are requested, kept in the default preferences under the
 * key the screens' preference listeners watch.
 */
object TrackingStateStore {

    fun setTracking(context: Context, requesting: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("location-updates-requested", requesting).apply()
    }
}
