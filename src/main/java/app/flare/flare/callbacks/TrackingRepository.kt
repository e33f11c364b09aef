package app.flare.flare.callbacks

import android.content.Context
import android.location.Location
import app.flare.flare.data.models.Driver
import app.flare.flare.data.models.HistoryLine
import app.flare.flare.data.models.HistoryPlace
import app.flare.flare.data.models.LiveLine
import app.flare.flare.data.models.User
import app.flare.flare.lineresults.LinesRoomDatabase
import app.flare.flare.lineresults.PlacesRoomDatabase
import app.flare.flare.mainactivity.HistoryLinesHandler
import app.flare.flare.mainactivity.HistoryPlacesHandler
import app.flare.flare.utils.ApiRequestParams
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The data layer every screen calls: server requests go to the ApiRequests service, live data
 * comes from Firebase nodes, and the search history lives in the Room databases. Firebase
 * listeners attached here stay until clearCache.
 */
class TrackingRepository private constructor(private val api: ApiRequests) {

    companion object {
        /** The repository made last. */
        lateinit var instance: TrackingRepository
            private set
        /** The user's last known position; requests that need it read it from here. */
        var location: Location? = null
        lateinit var database: FirebaseDatabase
            private set
        /** The user the app server answered for at login. */
        var user: User? = null
            private set

        fun create(api: ApiRequests, database: FirebaseDatabase, holder: Marker): TrackingRepository {
            this.database = database
            instance = TrackingRepository(api)
            return instance
        }
    }

    val mAuth: FirebaseAuth = FirebaseAuth.getInstance()

    private val uid: String
        get() = mAuth.currentUser?.uid ?: ""

    private val detachers = ArrayList<() -> Unit>()

    fun getLocation(): Location? = location

    fun setLocation(newLocation: Location) {
        location = newLocation
    }

    private fun node(path: String): DatabaseReference = database.reference.child(path)

    private fun listen(ref: DatabaseReference, listener: ChildEventListener) {
        ref.addChildEventListener(listener)
        detachers.add { ref.removeEventListener(listener) }
    }

    private fun listen(ref: DatabaseReference, listener: ValueEventListener) {
        ref.addValueEventListener(listener)
        detachers.add { ref.removeEventListener(listener) }
    }

    /** Detaches every Firebase listener this repository attached. */
    fun clearCache() {
        detachers.forEach { it() }
        detachers.clear()
    }

    fun trackLiveLines(callback: FlareCallbacks.OnLiveLinesTracking) {
        listen(node("liveLines"), LiveLinesChildListener(callback))
        listen(node("liveLines"), LiveLinesValueListener(callback))
    }

    fun trackLiveBuses(callback: FlareCallbacks.OnLiveBusesTracking) {
        listen(node("liveBuses"), LiveBusesChildListener(callback))
        listen(node("liveBuses"), LiveBusesValueListener(callback))
    }

    fun trackRouteObjects(callback: FlareCallbacks.OnRouteObjects) {
        listen(node("routeObjects"), RouteObjectsChildListener(callback))
        listen(node("routeObjects"), RouteObjectsValueListener(callback))
    }

    fun fetchTrackersInfo(callback: FlareCallbacks.OnGetTrackersInfo) {
        listen(node("users/$uid"), TrackersInfoListener(callback))
    }

    fun fetchUserLinks(callback: FlareCallbacks.UserLinksCallback) {
        listen(node("users/$uid/links"), UserLinksChildListener(callback))
    }

    fun fetchDriverData(callback: FlareCallbacks.OnDriverData) {
        listen(node("drivers/$uid"), object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.getValue(Driver::class.java)?.let { callback.onDriverReceived(it) }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    /** Writes the push tokens under users/<uid> on every sign-in. */
    fun watchAuthState(fcmToken: String, instanceId: String) {
        mAuth.addAuthStateListener(AuthStateChangeListener(this, fcmToken, instanceId))
    }

    fun cacheUser(user: User) {
        TrackingRepository.user = user
    }

    /** Routes from the user's location to the given point; fails at once when no location is known. */
    fun searchLines(toLat: Double, toLng: Double, lang: String, callback: FlareCallbacks.OnSearchForLines) {
        val from = location ?: return callback.onSearchFailed("No location")
        api.searchForLines(from.latitude, from.longitude, toLat, toLng, uid, "1.0", SearchForLinesCallback(callback))
    }

    fun fetchLinesAroundUser(lat: Double, lng: Double, callback: FlareCallbacks.OnGetLinesAroundUser) {
        api.getLinesAroundUser(lat, lng, uid, LinesAroundUserCallback(callback))
    }

    fun requestEta(lineId: String, lineName: String, callback: FlareCallbacks.OnETA, lang: String) {
        api.getEtaByLineId(EtaCallback(callback), lineId, lineName, uid, lang)
    }

    fun requestLiveEta(liveLine: LiveLine, callback: FlareCallbacks.OnETA, lang: String) {
        api.getLiveLineEta(EtaRefreshCallback(callback), liveLine, uid, lang)
    }

    /** Asks to be notified when the bus of the line leaves. */
    fun setUserLine(userid: String, lineKey: String) {
        api.notifyUserWhenBusLeaves(userid, lineKey)
    }

    fun unsubscribeFromLine(lineKey: String) {
        api.cancelNotifyUserWhenBusLeaves(lineKey, uid)
    }

    /** Asks for the phone number to be notified when the line is launched. */
    fun registerPhone(phoneNumber: String, lineKey: String) {
        api.notifyUserWhenLineIsLaunched(phoneNumber, uid, lineKey)
    }

    /** Sends the Facebook token and country code to the app server's connect API. */
    fun connectFacebook(facebookToken: String, countryCode: String, callback: FlareCallbacks.onFacebookConnectCallback) {
        val params = hashMapOf(
                ApiRequestParams.functionKey to "connectFacebook",
                ApiRequestParams.classKey to "User",
                ApiRequestParams.userIdKey to uid,
                ApiRequestParams.appVersionKey to "2.0.0",
                ApiRequestParams.apiVersionKey to "1.1",
                ApiRequestParams.facebookTokenKey to facebookToken,
                ApiRequestParams.countryCodeKey to countryCode)
        api.sendRequest(ApiRequestParams.buildFormBody(ApiRequestParams.Urls.FACEBOOK_REQUEST, params),
                ApiRequestParams.requestType.POST, FacebookConnectCallback(callback))
    }

    // Room refuses queries on the main thread, so the history is read and written on a worker
    // thread and the loaded lists are handed over on the main thread.
    internal fun loadPlaces(context: Context, handler: HistoryPlacesHandler) {
        doAsync {
            val places = PlacesRoomDatabase.getDatabase(context)!!.placesDao().getHistoryPlaces()
            uiThread { handler.processHistoryPlaces(places) }
        }
    }

    fun savePlace(context: Context, place: HistoryPlace) {
        doAsync { PlacesRoomDatabase.getDatabase(context)!!.placesDao().addHistoryPlace(place) }
    }

    internal fun loadLines(context: Context, handler: HistoryLinesHandler) {
        doAsync {
            val lines = LinesRoomDatabase.getDatabase(context)!!.linesDao().getHistoryLines()
            uiThread { handler.processHistoryLines(lines) }
        }
    }

    fun saveLine(context: Context, line: HistoryLine) {
        doAsync { LinesRoomDatabase.getDatabase(context)!!.linesDao().insertHistoryLine(line) }
    }
}
