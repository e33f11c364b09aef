package app.flare.flare.mainactivity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.AutoCompleteTextView
import app.flare.flare.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.Places
import com.google.android.gms.location.places.d_2

class ActivitySearch : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener{
    var viewModel : DataViewModel? = null
    var placesClient : d_2? = null

    override fun onConnectionFailed(p0: ConnectionResult) {    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle, and
        // reports failures to onConnectionFailed above, which ignores them.
        val helper = GoogleApiClient.Builder(this)
                .addApi(Places.c)
                .addApi(Places.d)
                .enableAutoManage(this, this)
                .build()

        // Started on its own thread instead of the UI thread.
        val r = PlacesClientRunnable(this, helper)
        Thread(r).start()

        val adapter = SearchResultsAdapter(this)

        val actvSearch = findViewById<AutoCompleteTextView>(R.id.actvSearch)

        actvSearch.onItemClickListener = SearchItemClickListener(this, helper, adapter);
    }
}
