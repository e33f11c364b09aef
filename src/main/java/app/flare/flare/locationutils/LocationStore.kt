package app.flare.flare.locationutils

import android.content.Context
import android.location.Location
import android.preference.PreferenceManager

/**
 * Utility class to save the location result coordinates in SharedPreferences
 *
 * @param context  Context
 * @param location Coordinate to save
 */
class LocationStore(private val context: Context, private val location: Location) {

    /**
     * Save the coordinates to SharedPreferences
     */
    fun saveLocation() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // apply() writes in the background and reports no failure to the caller.
        preferences.edit().putString(resultKey, formatCoordinates()).apply()
    }

    /**
     * Format the latitude and longitude to a string
     * @return String formatted
     */
    private fun formatCoordinates(): String {
        // Stored as "lat,lng", e.g. "52.52,13.405"; anything reading it must split on the comma.
        return "${location.latitude},${location.longitude}"
    }

    companion object {
        /**
         * Key in SharedPreferences under which the coordinates will be saved
         */

        private var resultKey = "location-update-result"
        private const val selected_bus_driver_key : String = "selected-bus-driver"
        private const val dir_timestamp_key : String = "direction-timestamp"
        private const val default_key : String = "default"

        fun getResultKey() = resultKey

        fun getSavedLocation(context: Context): String {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Falls back to an empty string when no location has been stored under this key.
            return preferences.getString(getResultKey(), "")
        }



    }


}
