/*
 * Looks up the country code of MainActivity's last known location with the platform Geocoder, then
 * posts GeocodeResultTask to the UI thread. The two tasks share the result through a Ref holder,
 * which stays null when nothing was found.
 */
package app.flare.flare.mainactivity

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.common.api.GoogleApiClient
import java.io.IOException
import java.util.Locale
import kotlin.jvm.internal.Ref

internal class GeocodeCountryTask(val activity: ActivitySearch, val apiClient: GoogleApiClient?) : Runnable {

    override fun run() {
        val countryRef : Ref.ObjectRef<String?> = Ref.ObjectRef()
        // Stays null when there is no last location, no address or no network for the lookup, and
        // then GeocodeResultTask does nothing.
        countryRef.element = null

        if (MainActivity.currentLocation != null) {
            val gc = Geocoder(activity, Locale.getDefault())
            val addrs: List<Address> = try {
                // Requests at most one result, so only addrs[0] is ever used. An IOException from
                // the geocoding service becomes an empty list instead of ending the task.
                gc.getFromLocation(MainActivity.currentLocation!!.latitude, MainActivity.currentLocation!!.longitude, 1)
            } catch (e: IOException) {
                emptyList()
            }

            if (addrs.isNotEmpty()) {
                val address = addrs[0]
                countryRef.element = address.countryCode
            }
        }
        // Always posted, even with a null country, so the UI-side task decides whether to act.
        activity.runOnUiThread(GeocodeResultTask(this, countryRef))

    }
}
