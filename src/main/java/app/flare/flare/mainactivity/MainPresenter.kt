package app.flare.flare.mainactivity

import android.os.Build
import android.support.v4.app.FragmentActivity
import android.util.Log
import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.HistoryLine
import app.flare.flare.data.models.HistoryPlace
import app.flare.flare.data.models.LineCollection
import app.flare.flare.data.models.RouteObject
import app.flare.flare.utils.BusMarkerManager
import app.flare.flare.utils.BusProjector
import app.flare.flare.utils.toPoint
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.maps.android.PolyUtil
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import kotlin.jvm.internal.Ref
import timber.log.Timber

class MainPresenter(private val dataRepository : TrackingRepository, private val mainView : MainScreen) : MainView {

    /**
     * Shared by every presenter instance, so these lists outlive any single activity.
     */
    companion object {

        val liveLineCollections = ArrayList<LineCollection>()

        val cachedRouteObjects: MutableList<RouteObject> = ArrayList()

        val historyRouteObjects: MutableList<RouteObject> = ArrayList()

        val liveRouteObjects = ArrayList<RouteObject>()

        /** The shown results; the lists below are taken out of it when the bottom sheet collapses. */
        val routeObjects: MutableList<RouteObject> = ArrayList()

        val placeRouteObjects: MutableList<RouteObject> = ArrayList()

        val stopRouteObjects: MutableList<RouteObject> = ArrayList()

        val lineRouteObjects: MutableList<RouteObject> = ArrayList()

        val busRouteObjects: MutableList<RouteObject> = ArrayList()

        /** The line catalogue, live lines first, which RouteObjectsListener rebuilds on every reset. */
        val sortedRouteObjects = ArrayList<RouteObject>()

        /** The same lines for the search filter. */
        val sortedRouteObjectsCopy = ArrayList<RouteObject>()

        /** The lines list shows page 1 and appends the other pages to it while scrolling. */
        val routeObjectsPage1 = ArrayList<RouteObject>()
        val routeObjectsPage2 = ArrayList<RouteObject>()
        val routeObjectsPage3 = ArrayList<RouteObject>()
        val routeObjectsPage4 = ArrayList<RouteObject>()
        val routeObjectsPage5 = ArrayList<RouteObject>()

        private var defaultZoom = 40
    }

    private var liveBuses : MutableList<Bus> = ArrayList()
    fun getLiveBuses() = liveBuses
    var recentHistoryPlaces : MutableList<HistoryPlace> = ArrayList()
    var overflowHistoryPlaces : MutableList<HistoryPlace> = ArrayList()
    val busLineMap : HashMap<Bus, String> = HashMap()

    private var projectedBuses : MutableList<Bus> = ArrayList()

    /** A flag to indicate whether this controller is currently active. */
    private var isResumed: Boolean = false

    private var busProjector: BusProjector? = null
    private val markerCount : Int = 2
    private val zoomFactor : Double = 2.0

    /** A bus is shown only while its route passes within this many kilometres of the user. */
    val busProximityThreshold = 1.0

    fun getMainView() = mainView

    /** Registers this presenter with its view. */
    init {
        mainView.setPresenter(this)
    }

    /** These functions below are mainly used for retrieving data from the database. */
    override fun trackLiveBuses() {
        dataRepository.trackLiveBuses(LiveBusesListener(this))
    }

    /** Buses are kept on the map by their distance to the user, so they are tracked from the first fix on. */
    override fun onLocationAvailable() {
        trackLiveBuses()
    }

    override fun trackLiveLines() {
        dataRepository.trackLiveLines(LiveLinesListener(this))
    }

    override fun loadTrackers() {
        dataRepository.fetchTrackersInfo(TrackersInfoListener(this))
    }

    fun loadRouteObjects() {
        // Rebuilt from the catalogue's added events, so lines no longer live (or gone) drop out.
        routeObjects.clear()
        dataRepository.trackRouteObjects(RouteObjectsListener(this))
    }

    override fun loadPlaces(activity: FragmentActivity) {
        dataRepository.loadPlaces(activity, HistoryPlacesHandler(this, Ref.IntRef(), activity))
    }

    override fun loadRoutes(activity: FragmentActivity) {
        dataRepository.loadLines(activity, HistoryLinesHandler(this, activity))
    }

    override fun onResume() {

        mainView.setLoading(true)


        // A signed-out user is sent to sign-in, but views, trackers and live lines still load
        // below.
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser == null) {
            mainView.signInAnonymously()
        } else {
            val userAttributes = Registration.create().withUserId(auth.currentUser!!.uid)
            Intercom.client().registerIdentifiedUser(userAttributes)

            val attributes = UserAttributes.Builder()
                    .withCustomAttribute("FlareApp", "Sample Rides Ltd")
                    .build()
            Intercom.client().updateUser(attributes)
        }

        isResumed = true

        Timber.d("onResume")

        mainView.initViews()



        // On every resume with a signed-in user, writes the OS, its release and the app version
        // under users/<user id>.
        val database = FirebaseDatabase.getInstance().getReference("users")


        if (auth.currentUser != null) {
            database.child(auth.currentUser!!.uid).child("os").setValue("android")
            database.child(auth.currentUser!!.uid).child("os version").setValue(Build.VERSION.RELEASE)

            val version = "2.0.0"
            database.child(auth.currentUser!!.uid).child("app version").setValue(version)
        }

        loadTrackers()

        trackLiveLines()
        // onPause detached the buses' listener too: buses tracked before it are tracked again.
        if (busProjector != null) trackLiveBuses()
    }

    override fun onPause() {
        isResumed = false
        // The projector is stopped but kept. restartTimer is what replaces it.
        dataRepository.clearCache()

        busProjector?.stopProjection()
    }

    fun checkConnection() {
        mainView.isOnline()
    }

    /** Functions to interact with the data_layer and database. */

    fun saveHistoryLine(context: FragmentActivity, line: HistoryLine) {
        dataRepository.saveLine(context, line)
    }

    fun saveHistoryPlace(context: FragmentActivity, place: HistoryPlace) {
        dataRepository.savePlace(context, place)
    }

    /**
     * The old projector stops before it is replaced. projectedBuses is refilled from liveBuses, so the
     * projection works on its own list, and later changes to liveBuses do not reach it until the next
     * restart.
     */
    fun restartTimer() {
        busProjector?.stopProjection()
        projectedBuses.clear()
        projectedBuses.addAll(liveBuses)
        busProjector = BusProjector()
        try {
            busProjector?.projectBuses(projectedBuses, onBusProjection = BusProximityCallback(this)::checkBusProximity)
        } catch (e: Exception) {
            Log.i("Timer error: ", "Not projecting buses!")
        }
    }

    override fun onBackPressed() {
        checkConnection()
    }

    override fun onMarkerClick(marker: Marker) {
        // Tags have the form "type|id": "bus|42" gives type "bus" and id "42". Without a "|", both
        // parts are the whole tag.
        var tag = marker.tag

        var markerType = tag.toString().substringBefore("|")
        var markerId = tag.toString().substringAfter("|")

        // Only the first bus with that id is used. If none matches, the click is ignored.
        var resultObject = projectedBuses.filter {
            it.busId == markerId
        }

        if (resultObject.isNotEmpty()) {
            var obj = resultObject[0]
            if (markerType == "bus") {
                var points = ArrayList<com.mapbox.geojson.Point>()

                // The route is an encoded polyline. Its points go through toPoint before becoming
                // LatLng for the view.
                val polylinePoints  = PolyUtil.decode(obj.route)
                polylinePoints.mapTo(points) { it.toPoint() }

                val polylinePointsList = ArrayList<LatLng>()
                points.mapTo(polylinePointsList) { LatLng(it.latitude(), it.longitude()) }

                mainView.showRoutePoints(polylinePointsList)

                BusMarkerManager.highlightBus(obj)
            }
            if (markerType == "label") {
                liveLineCollections.forEach {
                    // Checks the first two lines of each collection, or only the first when it has
                    // just one. break leaves only this inner loop, so later collections are still
                    // checked and can also be shown.
                    for (j in 0..1) {
                        if (it.liveLines.size > 1) {
                            if (it.liveLines[j].lineId == obj.lineKey) {
                                mainView.showLineCollection(it)
                                break
                            }
                        } else {
                            if (it.liveLines[0].lineId == obj.lineKey) {
                                mainView.showLineCollection(it)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    override fun start() {}

}
