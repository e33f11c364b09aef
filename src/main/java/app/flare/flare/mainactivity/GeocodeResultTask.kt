/*
 * Runs on the UI thread after GeocodeCountryTask. Only when both an API client and a country code
 * exist does it build a country-restricted autocomplete filter, replace the activity's
 * placesAdapter with a new PlacesAdapter using it, and attach that adapter to the actvSearch
 * field.
 */
package app.flare.flare.mainactivity

import android.widget.AutoCompleteTextView
import app.flare.flare.R
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.jvm.internal.Ref

internal class GeocodeResultTask(private val task: GeocodeCountryTask, private val countryRef: Ref.ObjectRef<String?>) : Runnable {
    override fun run() {
        if (task.apiClient != null && countryRef.element != null) {
            val typeFilter = AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE)
                .setTypeFilter(34)
                .setCountry(countryRef.element!!)
                .build()

            // The bounds run from a southwest corner of -40,-168 to a northeast corner of 71,136.
            // The new adapter replaces whatever placesAdapter the activity held before.
            task.activity.placesAdapter =
                PlacesAdapter(
                    task.activity,
                    task.apiClient,
                    LatLngBounds(
                        LatLng(-40.000000, -168.000000),
                        LatLng(71.000000, 136.000000)
                    ), typeFilter
                )

            // Because the adapter is set here, the search field gets these suggestions only once a
            // country is known.
            task.activity.findViewById<AutoCompleteTextView>(R.id.actvSearch).setAdapter(task.activity.placesAdapter)
        }

    }
}
