/*
 * Shows a map and a list of live lines, and lets the user switch tracking on or off through a
 * boolean stored in a private preferences file. onCreate loads an optional line collection from
 * the intent, opens the preferences, syncs the tracking button, prepares activity-transition
 * updates and asks the presenter for lines; the presenter answers through the UserTrackingView
 * methods. On each resume a separate client checks location settings. When the settings screen
 * returns RESULT_OK, the main client is built, and its onConnected asks for location updates
 * delivered by PendingIntent. An "updateMainActivityUI" broadcast receiver moves the user marker,
 * and preference-change callbacks keep the button in step with the stored flag.
 */
package app.flare.flare.usertracking

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import app.flare.flare.R
import app.flare.flare.UserTrackingBroadcastReceiver
import app.flare.flare.adapter.LineCollectionAdapter
import app.flare.flare.adapter.LineViewPagerAdapter
import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.LineChoiceModel
import app.flare.flare.data.models.LineCollection
import app.flare.flare.locationutils.LocationStore
import app.flare.flare.selectedline.SelectedLineActivity
import app.flare.flare.locationutils.TrackingStateStore.setTracking
import app.flare.flare.utils.BusMarkerManager
import app.flare.flare.utils.PermissionUtils
import app.flare.flare.utils.RepositoryProvider
import app.flare.flare.utils.TransitionIntentService
import app.flare.flare.utils.toLocation

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.auth.FirebaseAuth

import kotlinx.android.synthetic.main.activity_user_tracking.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.Serializable
import java.util.ArrayList
import java.util.Collections

/**
 * Acts as the view for UserTrackingPresenterImpl and as the listener for the map, the spinner,
 * both preference files and the GoogleApiClient connection; all these callbacks share the fields
 * below.
 */
class UserTrackingActivity : AppCompatActivity(), UserTrackingView, OnMapReadyCallback, OnItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Stays null until buildGoogleApiClient runs; requestLocationUpdates and onConnected depend on
     * it having been built first.
     */
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Only used for location-settings checks; it is kept across checks and disconnected in onStop.
     */
    private var settingsApiClient: GoogleApiClient? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null

    private var mapFragment: SupportMapFragment? = null

    /**
     * Set only in onMapReady; every marker path checks it or runs after it is known to be
     * non-null.
     */
    internal var googleMap: GoogleMap? = null

    /**
     * Name of the private preferences file holding tracking-button-state, tracking-line-key,
     * tracking-line-name, tracking-bus-key and user-location.
     */
    private val preferencesName = "app.flare.driver"
    /**
     * Present only when the launching intent carried "selectedLineCollection"; showLines uses it
     * to move that line to the first spinner slot.
     */
    private var lineCollection: LineCollection? = null
    private var preferences: SharedPreferences? = null

    /**
     * Reused only when the user marker is first created; later moves set the marker's position
     * directly.
     */
    private var markerOptions = MarkerOptions()

    private var trackingPresenter: UserTrackingPresenter = UserTrackingPresenterImpl(RepositoryProvider.provideRepository(), this)
    private var userMarker: Marker? = null


    private var lineDrawer: LineCollectionAdapter? = null
    /**
     * Spinner position of the chosen line in the bottom sheet. It defaults to 0, which after the
     * swap in showLines is the line passed in the intent.
     */
    internal var selectedIndex: Int = 0

    private var locationRequest: LocationRequest? = null

    private var locationReceiver: LocationReceiver? = null

    // Constants
    internal val REQUEST_CHECK_SETTINGS = 1102
    /**
     * 60 * 1000 = 60,000 ms (one minute); the fastest interval is 30,000 ms and the maximum wait
     * is 180,000 ms, so up to three fixes can be batched into one delivery.
     */
    private val UPDATE_INTERVAL = (60 * 1000).toLong()
    private val FASTEST_UPDATE_INTERVAL = UPDATE_INTERVAL / 2
    private val MAX_WAIT_TIME = UPDATE_INTERVAL * 3

    /**
     * The recognition client and the transition PendingIntent are set in onCreate and the list in
     * requestActivityTransitionUpdates; touching any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activityTransitions: MutableList<ActivityTransition>
    private lateinit var activityRecognitionClient: ActivityRecognitionClient
    private lateinit var transitionPendingIntent: PendingIntent

    /**
     * An inner class, so it can reach googleMap and showUserLocation on the owning activity.
     */
    inner class LocationReceiver : BroadcastReceiver() {
        internal val activity = this@UserTrackingActivity

        override fun onReceive(context: Context, intent: Intent) {
            // When an extra is missing, fixed fallback coordinates are used instead, so a
            // malformed broadcast still moves the marker.
            val userLat = intent.getDoubleExtra("user-lat", 30.0444191)
            val userLng = intent.getDoubleExtra("user-lng", 31.2335299)

            // Marker changes go through the UI thread and are skipped until the map is ready,
            // because showUserLocation dereferences googleMap.
            runOnUiThread {
                if (googleMap != null) {
                    showUserLocation(userLat, userLng)
                }
            }

        }
    }


    /**
     * Idempotent: a second call returns early, so repeated settings results or permission grants
     * never create a second client. enableAutoManage ties the client's connection to this
     * activity's lifecycle.
     */
    internal fun buildGoogleApiClient() {
        if (googleApiClient != null) {
            return
        }
        googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(LocationServices.API)
                .build()
        // Builds the request here so it already exists when onConnected calls
        // requestLocationUpdates.
        createLocationRequest()
    }

    /**
     * Flips the stored flag and returns the new value; a missing key reads as false, so the first
     * call stores and returns true. apply() updates memory at once, and the change listener then
     * calls updateTrackingButton. Needs preferences from onCreate.
     */
    internal fun toggleTrackingState(): Boolean {
        val state = preferences?.getBoolean("tracking-button-state", false)
        val editor = preferences?.edit()
        editor?.putBoolean("tracking-button-state", !state!!)
        editor?.apply()

        return !state!!
    }

    /**
     * Copies the stored flag into the static UserTrackingPresenterImpl.isTracking as well, so the
     * presenter and the button always agree with the preference.
     */
    internal fun updateTrackingButton() {
        val state = preferences?.getBoolean("tracking-button-state", false)
        UserTrackingPresenterImpl.isTracking = state!!

        if (state) {
            start_tracking.text = resources.getString(R.string.stop)
            // The backgroundTintList setter exists only from API 21; older devices go through
            // ViewCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                start_tracking.backgroundTintList = resources.getColorStateList(R.color.alertColor)
            } else {
                ViewCompat.setBackgroundTintList(start_tracking, resources.getColorStateList(R.color.alertColor))
            }
        } else {
            start_tracking.text = resources.getString(R.string.start)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                start_tracking.backgroundTintList = resources.getColorStateList(R.color.colorAccentDriver)
            } else {
                ViewCompat.setBackgroundTintList(start_tracking, resources.getColorStateList(R.color.colorAccentDriver))
            }
        }
    }

    /**
     * Removes every key in the private file, including the tracking flag and the saved line and
     * bus keys.
     */
    internal fun clearPreferences() {
        val editor: SharedPreferences.Editor? = preferences?.edit()
        editor?.clear()
        editor?.apply()
    }

    /**
     * High accuracy for actual tracking, unlike the balanced-power request used only for the
     * settings check.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest().apply {
            interval = UPDATE_INTERVAL
            fastestInterval = FASTEST_UPDATE_INTERVAL
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            maxWaitTime = MAX_WAIT_TIME
        }
    }

    internal fun removeActivityUpdates() {
        // Removal has to use the same PendingIntent that registered the transitions in
        // requestActivityTransitionUpdates.
        val task = activityRecognitionClient.removeActivityTransitionUpdates(transitionPendingIntent)
        task.addOnSuccessListener(VoidSuccessListener)
        task.addOnFailureListener(IgnoreFailureListener)
    }

    /**
     * Fixed request code 0 plus FLAG_UPDATE_CURRENT makes every call yield the same PendingIntent.
     * For the fused provider, a new request on the same PendingIntent replaces the earlier one
     * rather than adding a second.
     */
    private fun getLocationPendingIntent(): PendingIntent {
        val intent = Intent(this, UserTrackingBroadcastReceiver::class.java)
        intent.action = "com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES"
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


    /**
     * Registers ENTER transitions for five activity types: vehicle, still, walking, bicycle and
     * running. Results go to TransitionIntentService through transitionPendingIntent.
     */
    internal fun requestActivityTransitionUpdates() {
        activityTransitions = mutableListOf()
        activityTransitions.add(
                ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.IN_VEHICLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build())


        activityTransitions.add(
                ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.STILL)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build())


        activityTransitions.add(
                ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.WALKING)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build())


        activityTransitions.add(
                ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.ON_BICYCLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build())


        activityTransitions.add(
                ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.RUNNING)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build())

        val request = ActivityTransitionRequest(activityTransitions)

        val task = activityRecognitionClient.requestActivityTransitionUpdates(request, transitionPendingIntent)
        task.addOnSuccessListener(StartTrackingSuccessListener)
        task.addOnFailureListener(StartTrackingFailureListener)
    }

    /**
     * A missing permission triggers a runtime request only on API 23 and above. The code still
     * goes on, and a resulting SecurityException is caught below.
     */
    private fun requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                PermissionUtils.requestPermissions(this)
            }
        }
        try {
            // When not yet connected, connect() is called instead; onConnected then calls this
            // method again and takes the request branch.
            if (googleApiClient!!.isConnected) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                // Marks tracking as active before the request is sent; the catch below turns it
                // back off if the request is refused.
                setTracking(this, true)

                fusedLocationClient!!.requestLocationUpdates(locationRequest, getLocationPendingIntent())
            } else {
                Toast.makeText(this, "Google Client is not connected,retrying", Toast.LENGTH_SHORT).show()
                googleApiClient!!.connect()
            }

        } catch (unlikely: SecurityException) {
            setTracking(this, false)
            unlikely.printStackTrace()
        }

    }

    fun refreshLocationSettings() {
        checkLocationSettings(this)
    }


    /**
     * getMapAsync leads to onMapReady later, so googleMap stays null until then. lineDrawer feeds
     * the live-line list and is the target of showLine, showLineAt and removeLine.
     */
    override fun initViews() {
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mapFragment!!.getMapAsync(this)
        lineDrawer = LineCollectionAdapter(this)
        rvLiveLines.layoutManager = LinearLayoutManager(this)
        rvLiveLines.adapter = lineDrawer
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the settings-resolution request is handled. RESULT_OK starts the main client, and
        // any result code other than OK or CANCELED is ignored.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                Activity.RESULT_OK -> buildGoogleApiClient()
                Activity.RESULT_CANCELED -> Toast.makeText(this, "Cannot proceed without location opened", Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_tracking)

        if (intent.hasExtra("selectedLineCollection")) {
            lineCollection = intent.getSerializableExtra("selectedLineCollection") as LineCollection
        }

        // Must come before updateTrackingButton, which reads the flag from this file.
        preferences = getSharedPreferences(preferencesName, MODE_PRIVATE)

        updateTrackingButton()



        activityRecognitionClient = ActivityRecognition.getClient(this)
        // Request code 100 with FLAG_UPDATE_CURRENT keeps one stable PendingIntent, which both
        // registering and removing transition updates rely on.
        transitionPendingIntent = PendingIntent.getService(this, 100, Intent(this, TransitionIntentService::class.java), PendingIntent.FLAG_UPDATE_CURRENT)


        FirebaseAuth.getInstance()

        trackingPresenter.setUp()


        start_tracking.setOnClickListener(TrackingButtonClick(this))
        trackingPresenter.onLinesRequested()

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectedIndex = position
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Only request code 1 is handled. Results are scanned from the last index down, and the first
     * denied one shows a toast and returns from the whole method. For example, grants [granted,
     * denied] report permissions[1] and go no further.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1) {
            (permissions.size - 1 downTo 0)
                    .filter { grantResults[it] != PackageManager.PERMISSION_GRANTED }
                    .forEach {
                        Toast
                                .makeText(this, "Required permission '" + permissions[it] + "' not granted, exiting", Toast.LENGTH_LONG)
                                .show()

                        return
                    }

            // Reached only when every permission was granted. A just-built client is not connected
            // yet, so requestLocationUpdates then takes its connect branch.
            buildGoogleApiClient()
            requestLocationUpdates()
        }
    }

    public override fun onResume() {
        super.onResume()

        // Re-checks location settings on every resume, so turning location off while away is
        // caught on return.
        refreshLocationSettings()

        val intentFilter = IntentFilter("updateMainActivityUI")
        // One receiver instance is reused across resumes, matching the unregister in onStop.
        locationReceiver = locationReceiver ?: LocationReceiver()
        registerReceiver(locationReceiver, intentFilter)
    }

    /**
     * Listens to both the default and the private preferences files. The location key holds
     * "lat,lng", so "30.1,31.2" splits into 30.1 and 31.2 and is stored in
     * TrackingRepository.location.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key == LocationStore.getResultKey()) {

            val position = LocationStore.getSavedLocation(this)
            val parts = position.split(",")
            val lat = parts[0].toDouble()
            val lng = parts[1].toDouble()
            val repoLocation = LatLng(lat, lng)

            if (TrackingRepository.location == null) TrackingRepository.location = repoLocation.toLocation()
            else TrackingRepository.location = repoLocation.toLocation()

        } else if (key == "location-updates-requested") {

        } else if (key == "tracking-button-state") {
            // This is how a write from toggleTrackingState reaches the button.
            updateTrackingButton()
        }
    }

    /** A page tapped in the live-line carousel opens that line, as the main screen does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLineClicked(lineChoiceModel: LineChoiceModel) {
        // Passes the tapped collection and its live-line index, so SelectedLineActivity opens on
        // that page.
        startActivity(Intent(this, SelectedLineActivity::class.java)
                .putExtra("selectedLineCollection", lineChoiceModel.lineCollection as Serializable)
                .putExtra(LineViewPagerAdapter.selectedLineKey, lineChoiceModel.liveLineIndex))
    }

    override fun onStart() {
        super.onStart()
        // Events such as onLineClicked arrive only between this call and the unregister in onStop.
        EventBus.getDefault().register(this)
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this)
        preferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this)
        preferences?.unregisterOnSharedPreferenceChangeListener(this)
        settingsApiClient?.disconnect()
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // for example when onResume did not run; that exception is swallowed here.
        try {
            unregisterReceiver(locationReceiver)
        } catch (e: Exception) {
        }
    }

    fun getTrackingPresenter(): UserTrackingPresenter {
        return trackingPresenter
    }


    /**
     * Only hides the map loading indicator; the null check covers a layout without that view.
     */
    override fun clearLines() {
        if (findViewById<ProgressBar>(R.id.pbLoadingMap) != null) {
            findViewById<ProgressBar>(R.id.pbLoadingMap).visibility = View.GONE
        }
    }


    fun getTrackingPreferences(): SharedPreferences? {
        return preferences
    }

    override fun showLines(lineCollections: ArrayList<LineCollection>) {
        // Moves the intent's line to index 0 so the spinner's default selection is that line. With
        // ids [a, b, c] and c selected, the list becomes [c, b, a].
        if (lineCollection != null) {
            val selected = lineCollections.filter { it.lineId == lineCollection!!.lineId }[0]
            Collections.swap(lineCollections, 0, lineCollections.indexOf(selected))
        }


        // Builds a new bottom sheet on every call. The spinner lists the first live line's name
        // from each collection, in the reordered order.
        val view = layoutInflater.inflate(R.layout.start_tracking_user_bottom_sheet, null)

        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        view.findViewById<View>(R.id.pbLoadingLines).visibility = View.GONE
        view.findViewById<View>(R.id.llLines).visibility = View.VISIBLE

        val startTracking = view.findViewById<Button>(R.id.button_start_tracking)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startTracking.backgroundTintList = resources.getColorStateList(R.color.colorPrimaryDarkDriver)
        } else {
            ViewCompat.setBackgroundTintList(startTracking, resources.getColorStateList(R.color.colorPrimaryDarkDriver))
        }

        startTracking.setOnClickListener(RouteSaveClickListener(this, dialog))

        val names = ArrayList<String>()

        lineCollections.forEach {
            names.add(it.liveLines[0].name)
        }

        val adapter = ArrayAdapter(this, R.layout.spinner_item, names)

        val spinner = view.findViewById<Spinner>(R.id.spTrackingDetails)

        spinner.adapter = adapter

        adapter.notifyDataSetChanged()

        // Keeps selectedIndex in step with the spinner, using the same order as lineCollections.
        spinner.onItemSelectedListener = this
        dialog.show()
    }

    override fun removeLine(lineCollection: LineCollection) {
        // Null-safe, so calls that arrive before initViews are dropped.
        lineDrawer?.removeLineCollection(lineCollection)
    }



    override fun removeBus(busId: String) {
        // These presenter callbacks post their work to the UI thread, so callers on any thread are
        // handled.
        runOnUiThread(RemoveBusMarkerRunnable(busId))
    }

    override fun showBusLocation(projectedBus: Pair<Bus, LatLng>) {
        // Skipped until the map is ready, since the update task draws on googleMap.
        if (googleMap != null) runOnUiThread(BusMarkerUpdateTask(this, projectedBus))
    }

    override fun updateBus(bus: Bus) {
        runOnUiThread(TrackingBusRunnable(bus))
    }


    /**
     * The bus key joins line id and bus id with a hyphen: line "L1" and bus "7" give "L1-7".
     */
    internal fun saveTrackingPreferences(lineCollection: LineCollection, busId: String) {
        val editor: SharedPreferences.Editor? = preferences?.edit()
        editor?.putString("tracking-line-key", lineCollection.liveLines[0].lineId)
        editor?.putString("tracking-line-name", lineCollection.liveLines[0].name)
        editor?.putString("tracking-bus-key", "${lineCollection.liveLines[0].lineId}-$busId")
        editor?.apply()
    }

    override fun showLineAt(lineCollection: LineCollection, position: Int) {
        lineDrawer?.replaceLineCollection(lineCollection, position)
    }

    override fun showLine(lineCollection: LineCollection) {
        lineDrawer?.addLineCollection(lineCollection)
    }

    /**
     * Enables the my-location button and a minimum zoom of 18 only when fine location is already
     * granted.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            this.googleMap!!.uiSettings.isMyLocationButtonEnabled = true
            this.googleMap!!.setMinZoomPreference(18f)
        }
    }

    private fun checkLocationSettings(context: Context) {
        // One client serves every check; it connects on resume and disconnects on stop.
        val googleApiClient = settingsApiClient ?: GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build()
        settingsApiClient = googleApiClient
        // connect() does nothing on a client that is already connected or connecting, so calling
        // it on every resume is harmless.
        googleApiClient.connect()

        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        locationRequest.interval = UPDATE_INTERVAL
        locationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL

        val builder = LocationSettingsRequest
                .Builder()
                .addLocationRequest(locationRequest)
        // Asks Play services to always show the resolution dialog when settings fall short;
        // LocationSettingsCallback handles the outcome.
        builder.setAlwaysShow(true)

        val result = LocationServices
                .SettingsApi
                .checkLocationSettings(googleApiClient,
                        builder.build())

        result.setResultCallback(LocationSettingsCallback(this))
    }

    /**
     * Needs googleMap to be non-null. The first call creates the marker with its top-left corner
     * at the position and also passes that position to BusMarkerManager.addBusMarker; later calls
     * only move the existing marker.
     */
    fun showUserLocation(lat: Double, lng: Double) {
        if (userMarker == null) {
            markerOptions.position(LatLng(lat, lng))
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_clone))
            markerOptions.anchor(0f, 0f)
            userMarker = googleMap!!.addMarker(markerOptions)
            BusMarkerManager.addBusMarker(googleMap!!, LatLng(lat, lng))
        } else {
            userMarker!!.position = LatLng(lat, lng)
        }
    }


    override fun onConnectionFailed(p0: ConnectionResult) {
    }

    /**
     * Starts location updates, then restores the last "lat,lng" saved under user-location, but
     * only if one exists and the map is ready.
     */
    override fun onConnected(p0: Bundle?) {
        requestLocationUpdates()

        val locationRepresentation = preferences?.getString("user-location", "")
        if (locationRepresentation != "" && googleMap != null) {
            val parts = locationRepresentation!!.split(",")
            val lat = parts[0].toDouble()
            val lng = parts[1].toDouble()
            showUserLocation(lat, lng)
        }
    }

    override fun onConnectionSuspended(p0: Int) {
    }


    /**
     * Runs when the presenter reports the driver account inactive; a long toast tells the user.
     */
    override fun showDriverInactive() {
        Toast.makeText(this, "Your driver account is inactive", Toast.LENGTH_LONG).show()
    }
}
