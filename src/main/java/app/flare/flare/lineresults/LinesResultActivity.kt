/*
 * Screen that lists line search results and user links for a chosen destination. onCreate builds
 * and starts the presenter, whose links reach the links list through addLink. It then reads
 * placeId, placeAddress and a RouteObject list from the intent extras. Next it resolves the place
 * through the shared Google API client and hands the result to PlaceSelectionFunction.
 * showSearchResults puts live routes before the others and switches between the results lists and
 * an empty state. The connectivity listener is registered in onCreate and cleared in onDestroy.
 */
package app.flare.flare.lineresults

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import app.flare.flare.R
import app.flare.flare.adapter.LineSearchAdapter
import app.flare.flare.adapter.LinkAdapter
import app.flare.flare.data.models.HistoryPlace
import app.flare.flare.data.models.Link
import app.flare.flare.data.models.RouteObject
import app.flare.flare.data.models.RoutesItem
import app.flare.flare.data.models.SearchForLines
import app.flare.flare.mainactivity.LinkWebView
import app.flare.flare.mainactivity.MainActivity
import app.flare.flare.ui.DividerItemDecoration
import app.flare.flare.utils.ConnectivityReceiver
import app.flare.flare.utils.RepositoryProvider
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.synthetic.main.activity_lines_result.*
import kotlin.jvm.internal.Ref

class LinesResultActivity : AppCompatActivity(), LinesView, LinkAdapter.OnItemClickListener,
        ConnectivityReceiver.InternetSnackbarInterface {

    companion object {
        /**
         * Key of the intent extra that holds the parcelable RouteObject list read in onCreate.
         */
        const val RouteObjectList = "route-objects-list"
    }

    /**
     * Kept so that onInternetAvailable can dismiss the indefinite snackbar that showMessage shows.
     */
    private var snackbar: Snackbar? = null
    lateinit var mPresenter: LinesPresenter
    /**
     * Routes passed in by the caller; a LineSearchAdapter is built only while this is non-null.
     */
    private var routes: ArrayList<RouteObject>? = null
    /**
     * Null until setupLinksRecycler runs; until then addLink does nothing because of the safe
     * call.
     */
    private var adapter: LinkAdapter? = null

    private fun showSnackbar(message: String, duration: Int) {
        snackbar = Snackbar.make(findViewById(R.id.llLinesResultActivity), message, duration)
        snackbar?.show()
    }

    private fun setupLinksRecycler() {
        adapter = LinkAdapter(this)
        rvLinks.layoutManager = LinearLayoutManager(this)
        adapter?.setOnItemClickListener(this)
        rvLinks.adapter = adapter
    }

    override fun addLink(link: Link) {
        adapter?.addLink(link)
    }

    /**
     * Writes visibility only when it would change, so repeated calls with the same flag leave the
     * view untouched.
     */
    override fun showLoading(loading: Boolean) {
        if (loading) {
            if (pbLoadingSearch.visibility != View.VISIBLE)
                pbLoadingSearch.visibility = View.VISIBLE
        } else {
            if (pbLoadingSearch.visibility != View.GONE)
                pbLoadingSearch.visibility = View.GONE
        }
    }

    fun getStringRes(i: Int): String {
        return resources.getString(i)
    }

    /**
     * Shows the noInternetConnection string with indefinite duration, and it stays until
     * onInternetAvailable dismisses it.
     */
    override fun showMessage(message: String) {
        showSnackbar(getStringRes(R.string.noInternetConnection), Snackbar.LENGTH_INDEFINITE)
    }

    /**
     * Both lists switch together, but only rvLinks is checked, so rvLineResults changes only when
     * rvLinks is in the other state.
     */
    override fun setResultsVisible(visible: Boolean) {
        if (visible) {
            if (rvLinks.visibility != View.VISIBLE) {
                rvLinks.visibility = View.VISIBLE
                rvLineResults.visibility = View.VISIBLE
            }
        } else {
            if (rvLinks.visibility != View.GONE) {
                rvLinks.visibility = View.GONE
                rvLineResults.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-down animation matches the push-up animation that onItemClick uses to open
        // screens.
        overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lines_result)

        // The colour is set only on Lollipop or later; the outer KitKat check adds no further
        // condition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = this.window
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
               window.statusBarColor = ContextCompat.getColor(this, R.color.transparentBlack)
        }

        // Paired with onDestroy, which clears the listener only if it still points at this
        // activity.
        ConnectivityReceiver.setTertiaryListener(this)
        showLoading(true)

        // start calls fetchUserLinks, and the links arrive through UserLinksListener and then
        // addLink into the adapter.
        mPresenter = LinesPresenterImpl(this, RepositoryProvider.provideRepository())
        mPresenter.start()

        setupLinksRecycler()

        // These casts are to non-null types, so a missing placeId, placeAddress or route-list
        // extra throws here.
        val placeId = intent?.extras?.get("placeId") as String
        val placeAddress = intent?.extras?.get("placeAddress") as String
        routes = intent?.extras?.getParcelableArrayList<RouteObject>(RouteObjectList) as ArrayList<RouteObject>
        // Keeps the text before the first comma, so "12 High St, Leeds, UK" becomes "12 High St";
        // an address without a comma is kept whole.
        val addressHead = placeAddress.substringBefore(",")

        tvWhereTo.text = "To $addressHead"

        // An empty holder handed to PlaceSelectionFunction together with the place id and address.
        val place = Ref.ObjectRef<HistoryPlace>()

        fetchPlaceLatLng(placeId, PlaceSelectionFunction(this, place, placeId, placeAddress))

          btnOpenNoResultsLink.setOnClickListener(NoLineClickListener(this))
    }

    override fun onPause() {
        super.onPause()
        if (MainActivity.googleApiClient?.isConnected == true)
            MainActivity.googleApiClient!!.disconnect()
    }

    override fun onResume() {
        super.onResume()
        // The == false test fails when the client is null, so the !! calls below run only on an
        // existing client.
        if (MainActivity.googleApiClient?.isConnected == false && !MainActivity.googleApiClient!!.isConnecting)
            MainActivity.googleApiClient!!.connect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Identity check, so that a listener set later by another screen is not cleared.
        if (ConnectivityReceiver.tertiaryListener === this)
            ConnectivityReceiver.setTertiaryListener(null)
    }

    override fun onInternetAvailable() {
        snackbar?.dismiss()
    }

    /**
     * Opens the link's URL in LinkWebView, passing it under the "linkURL" extra.
     */
    override fun onItemClick(view: View, position: Int, link: Link) {
        val intent = Intent(this, LinkWebView::class.java)
        intent.putExtra("linkURL",link.link)
        startActivity(intent)
        overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out)
    }

    override fun showSearchResults(searchResult: SearchForLines) {
        rvLineResults.layoutManager = LinearLayoutManager(this)

        // Two filters followed by a concatenation put live routes first, each group keeping its
        // original order: [A(not live), B(live), C(not live)] becomes [B, A, C].
        val liveRoutes = searchResult.routes.filter { r: RoutesItem ->
                r.isLive }

        val otherRoutes = searchResult.routes.filter {
            r : RoutesItem -> !r.isLive
        }
        val results = liveRoutes.toMutableList()
        results.addAll(otherRoutes)

        // With no routes, both lists are hidden and the no-results message, image and button are
        // shown instead.
        if (results.isEmpty()) {
            setResultsVisible(false)
            tvNoLinesMessage.visibility = View.VISIBLE
            ivNoResults.visibility = View.VISIBLE
            btnOpenNoResultsLink.visibility = View.VISIBLE
        } else {
            setResultsVisible(true)
            tvNoLinesMessage.visibility = View.GONE
            ivNoResults.visibility = View.GONE
            btnOpenNoResultsLink.visibility = View.GONE
        }

        rvLineResults.addItemDecoration(DividerItemDecoration(applicationContext))

        // The scroll listener gets fresh Ref holders set from these values, so changes it makes do
        // not come back to these locals.
        var alphaValue = 1f
        var alphaTemp = 1f

        var adapter : LineSearchAdapter? = null
        // Without routes the adapter stays null, and the results list is given no adapter.
        if (routes != null)
          adapter = LineSearchAdapter(this,results,routes!!)

        nsvLineResult.setOnScrollChangeListener(WhereToScrollListener(this, Ref.ObjectRef<LineSearchAdapter?>().apply { element = adapter },
                Ref.FloatRef().apply { element = alphaTemp }, Ref.FloatRef().apply { element = alphaValue }))

        rvLineResults.adapter = adapter
    }

    /**
     * Connects the shared client if it is idle, then looks up placeId through Places.GeoDataApi;
     * PlaceLookupCallback receives the result. If the client is null, nothing is requested and
     * callback is never run.
     */
    private fun fetchPlaceLatLng(placeId: String, callback: (LatLng) -> Unit) {
        if (MainActivity.googleApiClient != null) {
            if (!MainActivity.googleApiClient!!.isConnected && !MainActivity.googleApiClient!!.isConnecting)
                MainActivity.googleApiClient!!.connect()

            val placeResult = Places.GeoDataApi.getPlaceById(MainActivity.googleApiClient!!, placeId)
            placeResult.setResultCallback(PlaceLookupCallback(callback))
        }
    }
}
