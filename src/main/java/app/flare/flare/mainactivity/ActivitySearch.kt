/*
 * Sets up a place search screen. onCreate builds a Google API client with the Places geo-data and
 * place-detection APIs, runs a GeocodeCountryTask with that client on a new background thread, and
 * gives the actvSearch field a PlaceItemClickListener built from the same client and a
 * PlaceResultCallback on this activity.
 */
package app.flare.flare.mainactivity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.AutoCompleteTextView
import app.flare.flare.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.Places
import com.google.android.gms.location.places.Place

class ActivitySearch : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener{
    var placesAdapter : PlacesAdapter? = null
    var place : Place? = null

    override fun onConnectionFailed(p0: ConnectionResult) {    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports connection failures to this activity's onConnectionFailed.
        val helper = GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build()

        val r = GeocodeCountryTask(this, helper)
        Thread(r).start()

        val callback = PlaceResultCallback(this)

        val actvSearch = findViewById<AutoCompleteTextView>(R.id.actvSearch)

        actvSearch.onItemClickListener = PlaceItemClickListener(this, helper, callback);
    }
}
