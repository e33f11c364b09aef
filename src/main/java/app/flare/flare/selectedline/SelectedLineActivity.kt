/*
 * Shows one transit line's arrival-time pages, its stops list and a map, and acts as the view that
 * the presenter, built with this activity, reports results to. The line comes from the intent in
 * one of two forms: a string key (JSON mode, with an optional opposite line as a second page) or a
 * serialized LineCollection plus an index into its live lines. The line is loaded from onMapReady
 * the first time and from onResume once the map is stored, and both use mode to pick which line to
 * show. The MapOverlayHelper and RouteDrawer singletons hold map overlays beyond this activity, so
 * onPause and onBackPressed clear them. Location updates, the bound LocationUpdatesService and the
 * preference listener follow the start/stop and pause/resume lifecycle.
 */
package app.flare.flare.selectedline

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

import app.flare.flare.R
import app.flare.flare.adapter.EtaPagerAdapter
import app.flare.flare.adapter.LineViewPagerAdapter
import app.flare.flare.adapter.StopsAdapter
import app.flare.flare.adapter.VerticalEtaAdapter
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.BusTracker
import app.flare.flare.data.models.ETAResponse
import app.flare.flare.data.models.LineCollection
import app.flare.flare.locationutils.LocationStore
import app.flare.flare.locationutils.LocationTracker
import app.flare.flare.locationutils.LocationUpdatesService
import app.flare.flare.locationutils.TrackingManager
import app.flare.flare.mainactivity.MainActivity
import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.ui.FixAppBarLayoutBehavior
import app.flare.flare.ui.ProgressAnimation
import app.flare.flare.ui.SwitchButton
import app.flare.flare.utils.BusMarkerManager
import app.flare.flare.utils.ConnectivityReceiver
import app.flare.flare.utils.MapOverlayHelper
import app.flare.flare.utils.NoInternetActivity
import app.flare.flare.utils.RepositoryProvider
import app.flare.flare.utils.RouteDrawer
import app.flare.flare.utils.toLatLng
import app.flare.flare.utils.toLocation

import com.appsee.Appsee
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tooltip.Tooltip

import java.util.Locale
import java.util.Timer

import me.relex.circleindicator.CircleIndicator

/**
 * Implements the presenter's view contract, map readiness, ETA item clicks, preference changes,
 * Google API client callbacks and the connectivity snackbar callback.
 */
class SelectedLineActivity : AppCompatActivity(), SelectedLineView, OnMapReadyCallback,
        VerticalEtaAdapter.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ConnectivityReceiver.InternetSnackbarInterface {

    override fun setTrackingEnabled(enabled: Boolean) {
    }

    override fun showTrackers(trackers: List<BusTracker>) {
    }

    override fun setFabVisible(enabled: Boolean) {
    }

    override fun showEtaText(lastKnownLocationTime: String, lastKnownLocationTimeMuted: Int) {
    }

    override fun setProgress(min: Int, max: Int) {
    }

    override fun setButtonEnabled(enabled: Boolean) {
    }

    override fun onConnectionSuspended(i: Int) {
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

    override fun onConnected(bundle: Bundle?) {
    }

    override fun showInstructions(instructions: ETAResponse.Instructions) {
    }

    /**
     * Key of the line on the second pager page, read from the OPPOSITE-LINE-KEY extra; when set,
     * the JSON-mode pager gets two pages instead of one.
     */
    var oppositeLineKey: String? = null
        private set
    var oppositeLineDestination: String? = null
        private set
    var oppositeLineName: String? = null
        private set
    /**
     * Destination shown as the page subtitle while mode is 0 in JSON mode.
     */
    var selectedDestination: String? = null
        private set
    private var stopsAdapter: StopsAdapter? = null
    /**
     * Set true at the end of onResume's setup and false in onPause.
     */
    internal var resumed: Boolean = false
    internal var locationService: LocationUpdatesService? = null
    /**
     * onStop unbinds only while this is true and then clears it, so a second unbind is not
     * attempted.
     */
    internal var serviceBound: Boolean = false
    /**
     * Holds this activity; it is bound in onStart and unbound in onStop.
     */
    private val serviceConnection = LocationServiceConnection(this)
    /**
     * Last snackbar shown, kept so onInternetAvailable can dismiss it.
     */
    private var snackbar: Snackbar? = null
    /**
     * Created anew each time setRefreshing shows the loading card and cancelled when the card is
     * hidden.
     */
    private var loadingAnimation: ProgressAnimation? = null
    /**
     * In JSON mode, 0 shows the selected line and any other value shows the opposite line;
     * setNotifyMeVisible, onResume, onMapReady and showBuses all branch on it.
     */
    var mode: Int = 0
    var pagerAdapter: EtaPagerAdapter? = null
        private set
    /**
     * Same strings as selectedDestinationExtra and selectedNameExtra in the companion; onCreate
     * reads those extras through these two keys.
     */
    private val selectedDestinationKey = "SELECTED-LINE-DESTINATION"
    private val selectedNameKey = "SELECTED-LINE-NAME"
    /**
     * Built with this activity as its view; setPresenter can replace it, but only with a non-null
     * presenter.
     */
    internal var presenter: SelectedLinePresenter = SelectedLinePresenterImpl(
            RepositoryProvider.provideRepository(),
            this)
    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Request code checked in onActivityResult; 599 is the request code used for
     * NoInternetActivity in the same method.
     */
    private val switchRequestCode = 1102

    val currentPresenter: SelectedLinePresenter
        get() = presenter

    /**
     * Cancelled and purged in onPause and onBackPressed when set.
     */
    var timer: Timer? = null
        private set
    internal var bottomSheet: BottomSheetDialog? = null

    /**
     * String extra "selectedLineCollection"; when non-null the activity is in JSON mode, and
     * lineCollection and selectedIndex are left unset.
     */
    var lineCollectionJson: String? = null
        private set
    var selectedLineName: String? = null
        private set
    lateinit var locationManager: LocationManager
    internal var mapFragment: SupportMapFragment? = null
    /**
     * Serializable extra under the same "selectedLineCollection" key, read only when no string was
     * found there.
     */
    var lineCollection: LineCollection? = null
        private set
    var googleMap: GoogleMap? = null
        private set
    /**
     * Index into lineCollection.liveLines, defaulting to 0 when the extra is absent; it stays null
     * in JSON mode.
     */
    internal var selectedIndex: Int? = null
    /**
     * Default locale language limited to "ar" or "en", so for example "fr" becomes "en".
     */
    var languageCode: String? = null
        private set

    companion object {
        /**
         * Static, and assigned in onCreate; recordSwitchTap and onPause dereference it with !!, so
         * onCreate must have assigned it first.
         */
        private var appPrefs: SharedPreferences? = null
        private var firstTimePrefs: SharedPreferences? = null
        /**
         * Intent extra keys that callers use to describe the selected and opposite lines.
         */
        var selectedDestinationExtra = "SELECTED-LINE-DESTINATION"
            private set
        var selectedNameExtra = "SELECTED-LINE-NAME"
            private set
        var oppositeKeyExtra = "OPPOSITE-LINE-KEY"
            private set
        var oppositeNameExtra = "OPPOSITE-LINE-NAME"
            private set
        var oppositeDestinationExtra = "OPPOSITE-LINE-DESTINATION"
            private set
    }

    /**
     * Empties the pages' adapters, then reattaches the pager's layout listener.
     */
    override fun showEmptyState() {
        pagerAdapter?.clearAdapters()
        pagerAdapter?.attachLayoutListener()
    }

    /**
     * Stores the current time in milliseconds under "tap-on-switch-date" in the app preferences.
     */
    fun recordSwitchTap() {
        val currentTime = System.currentTimeMillis()
        val editor = appPrefs?.edit()
        editor!!.putLong("tap-on-switch-date", currentTime)
        editor.apply()
    }

    /**
     * Converts the coordinates to LatLng and frames the camera around them.
     */
    override fun showLocations(coordinates: List<Bus.LocationDouble>) {
        val locations = arrayListOf<LatLng>()

        coordinates.forEach { coordinate ->
            locations.add(
                    LatLng(
                            coordinate.lat,
                            coordinate.lng
                    )
            )
        }

        val view = this.mapFragment?.view
        // No camera move happens while the map fragment has no view.
        if (view != null) {
            // Padding is half the map view's width minus 10 in integer pixels: a width of 1080
            // gives 530, and a width of 1081 also gives 530.
            val padding = view.width / 2 - 10
            MapOverlayHelper.instance.moveCameraToBounds(this.googleMap, locations, this, padding)
        }
    }

    override fun showStops(stops: List<ETAResponse.BusStop>) {
        stopsAdapter?.setStops(stops)
        stopsAdapter?.notifyDataSetChanged()
    }

    /**
     * Always shows the no-internet string as an indefinite snackbar, which stays until
     * onInternetAvailable dismisses it.
     */
    override fun showMessage(message: String) {
        showSnackbar(getStringRes(R.string.noInternetConnection), Snackbar.LENGTH_INDEFINITE)
    }

    override fun setNotifyMeVisible(enabled: Boolean) {
        // In JSON mode the key of the current page's line (mode 0: selected, else opposite)
        // identifies the line. Otherwise the selected live line's lineId does, which needs
        // lineCollection and selectedIndex to be set.
        if (lineCollectionJson != null) {
            // When mode is not 0, oppositeLineKey must be non-null here.
            pagerAdapter?.setNotifyMe(enabled, if (mode == 0) lineCollectionJson!! else oppositeLineKey!!)
            return
        }

        pagerAdapter?.setNotifyMe(enabled, lineCollection!!.liveLines[selectedIndex!!].lineId)
    }

    /**
     * Sets the pager's not-launched flag and shows or hides the card, writing the visibility only
     * when it differs.
     */
    override fun setNotLaunchedVisible(enabled: Boolean) {
        if (enabled) {
            pagerAdapter?.setNotLaunched(true)

            if (findViewById<CardView>(R.id.cvLineNotLaunched).visibility != View.VISIBLE) {
                findViewById<CardView>(R.id.cvLineNotLaunched).visibility = View.VISIBLE
            }
        } else {
            pagerAdapter?.setNotLaunched(false)

            if (findViewById<CardView>(R.id.cvLineNotLaunched).visibility != View.GONE) {
                findViewById<CardView>(R.id.cvLineNotLaunched).visibility = View.GONE
            }
        }
    }

    /**
     * A switch request that returns OK records the tap at once. A cancelled one opens
     * NoInternetActivity with code 599, and an OK result from that screen records the tap too.
     * Other codes and results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == switchRequestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> recordSwitchTap()
                Activity.RESULT_CANCELED -> startActivityForResult(Intent(this, NoInternetActivity::class.java), 599)
            }
        } else {
            if (requestCode == 599) {
                if (resultCode == Activity.RESULT_OK) {
                    recordSwitchTap()
                }
            }
        }
    }

    /**
     * The overlay singleton outlives this activity, so its markers, stored location options and
     * bus markers are cleared before leaving.
     */
    override fun onBackPressed() {
        MapOverlayHelper.instance.clearAll()
        MapOverlayHelper.instance.originMarker?.remove()
        MapOverlayHelper.instance.destinationMarker?.remove()
        MapOverlayHelper.instance.userMarker?.remove()
        MapOverlayHelper.instance.trackingMarker = null
        MapOverlayHelper.instance.stopMarker?.remove()
        MapOverlayHelper.instance.stopMarker = null
        MapOverlayHelper.instance.busMarkers.clear()
        if (MapOverlayHelper.currentLocationOptions != null) {
            MapOverlayHelper.currentLocationOptions = null
        }

        // Stops any scheduled task so it cannot run after the screen is gone.
        timer?.cancel()
        timer?.purge()

        // Resets the traffic layer to the remote-config flag, whether that is true or false.
        googleMap?.setTrafficEnabled(remoteConfig.getBoolean("isTrafficEnabled"))

        // Lets the presenter reset its map state before the activity finishes.
        presenter.resetMap()

        super.onBackPressed()
        // Runs after super so the push-down transition applies to this exit.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out)
    }

    /**
     * Order matters: the layout is set before any findViewById, and the onboarding gate returns
     * before the extras, the pager or the map are touched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_selected_line)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val w = window
            // The status bar color is set only on Lollipop or later, even inside the KitKat check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.statusBarColor = ContextCompat.getColor(this, R.color.transparentBlack)
            }
        }

        // The loading card is shown before any data is requested.
        setRefreshing(true)

        try {
            // Map initialization failures are caught and printed, so the activity carries on.
            MapsInitializer.initialize(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // onDestroy clears this registration only while it still points at this activity.
        ConnectivityReceiver.setSecondaryListener(this)

        appPrefs = getSharedPreferences("app.flare.driver", MODE_PRIVATE)
        firstTimePrefs = getSharedPreferences("step-3-first-time", MODE_PRIVATE)
        // The first time, the intro is shown instead; it hands the line's extras back when done.
        if (firstTimePrefs!!.getBoolean("first-time", true)) {
            // The flag is written before the onboarding starts, so the onboarding shows once.
            firstTimePrefs!!.edit().putBoolean("first-time", false).apply()
            startActivity(Intent(this, SelectedLineOnboarding::class.java).putExtras(intent))
            finish()
            return
        }

        // Applies the stored tracking state before the screen loads any line.
        TrackingManager().applyTrackingState(this)

        languageCode = Locale.getDefault().language
        if (languageCode != "ar" && languageCode != "en") {
            languageCode = "en"
        }

        val intent = intent

        lineCollectionJson = intent.getStringExtra("selectedLineCollection")
        selectedLineName = intent.getStringExtra(selectedNameKey)
        selectedDestination = intent.getStringExtra(selectedDestinationKey)

        oppositeLineKey = intent.getStringExtra(oppositeKeyExtra)
        oppositeLineName = intent.getStringExtra(oppositeNameExtra)
        oppositeLineDestination = intent.getStringExtra(oppositeDestinationExtra)

        // Two pages when an opposite line exists, else one; it is used only in JSON mode.
        val pageCount = if (oppositeLineKey != null) 2 else 1

        if (lineCollectionJson == null) {
            // The cast allows null, but the !! below requires the extra to be present when no
            // string key was given.
            lineCollection = intent.getSerializableExtra("selectedLineCollection") as LineCollection?
            selectedIndex = if (intent.getSerializableExtra(LineViewPagerAdapter.selectedLineKey) != null) intent.getSerializableExtra(LineViewPagerAdapter.selectedLineKey) as Int else 0

            // One page per live line, so 3 live lines give 3 pages.
            pagerAdapter = EtaPagerAdapter(this, lineCollection!!.liveLines.size, findViewById(R.id.vpSelectedLine), presenter)
        } else {
            pagerAdapter = EtaPagerAdapter(this, pageCount, findViewById(R.id.vpSelectedLine), presenter)
        }

        findViewById<ViewPager>(R.id.vpSelectedLine).adapter = pagerAdapter
        // In JSON mode selectedIndex is null, so the pager opens on page 0.
        findViewById<ViewPager>(R.id.vpSelectedLine).currentItem = selectedIndex ?: 0

        // The presenter is started here and again in onStart, so on first launch start runs twice.
        presenter.start()

        // The indicator is bound to the same ViewPager after its adapter is set.
        findViewById<CircleIndicator>(R.id.indicator).setViewPager(findViewById(R.id.vpSelectedLine))

        stopsAdapter = StopsAdapter(this)
        findViewById<RecyclerView>(R.id.rvStops).adapter = stopsAdapter
        findViewById<RecyclerView>(R.id.rvStops).layoutManager = LinearLayoutManager(this)

        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        // The map loads asynchronously; onMapReady runs later and performs the first line load.
        mapFragment!!.getMapAsync(this)

        this.findViewById<AppBarLayout>(R.id.apSelectedLine)
                .addOnOffsetChangedListener(AppBarOffsetListener(this))

        val abl = findViewById<AppBarLayout>(R.id.apSelectedLine)

        val layoutParamsApp = abl.layoutParams as CoordinatorLayout.LayoutParams
        // The behavior is replaced and then cast to AppBarLayout.Behavior to install
        // NoDragCallback, so the cast needs FixAppBarLayoutBehavior to be an
        // AppBarLayout.Behavior.
        layoutParamsApp.behavior = FixAppBarLayoutBehavior()
        val behavior = layoutParamsApp.behavior
        (behavior as AppBarLayout.Behavior).setDragCallback(NoDragCallback())

        // The indicator's dot count follows the pager whenever its data set changes.
        pagerAdapter?.registerDataSetObserver(findViewById<CircleIndicator>(R.id.indicator).dataSetObserver)

        findViewById<ViewPager>(R.id.vpSelectedLine).addOnPageChangeListener(PageChangeListener(this))

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        remoteConfig.getBoolean("absoluteLeftStationTime")
        remoteConfig.getBoolean("continuousProjection")

        findViewById<AppCompatButton>(R.id.btnPhoneNumberDone).setOnClickListener(SendLineClickListener(this))
    }

    /**
     * Clears the shared overlays and route, stops the presenter's and the local timers, then stops
     * location updates.
     */
    override fun onPause() {
        super.onPause()
        MapOverlayHelper.instance.clearAll()
        MapOverlayHelper.instance.destinationMarker?.remove()
        MapOverlayHelper.instance.originMarker?.remove()
        MapOverlayHelper.instance.userMarker?.remove()
        MapOverlayHelper.instance.trackingMarker = null

        RouteDrawer.getInstance().clearRoute()

        presenter.stopTimers()

        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
        }

        resumed = false

        // Reads the app preferences, defaulting to false; when false LocationTracker is stopped,
        // otherwise the bound service's updates are stopped.
        val trackingButtonState = appPrefs?.getBoolean("tracking-button-state", false)!!

        if (!trackingButtonState) {
            LocationTracker.stopLocationUpdates(this)
        } else {
            // Does nothing while the service is not connected.
            locationService?.stopLocationUpdates()
        }
    }

    /**
     * Reloads the line only once onMapReady has stored the map; on first launch googleMap is still
     * null, so onMapReady does the loading.
     */
    override fun onResume() {
        super.onResume()

        // Empties the pages before the reload fills them again.
        pagerAdapter?.clearAdapters()

        refresh()

        resumed = true

        if (googleMap != null) {
            if (lineCollectionJson != null) {
                if (mode == 0) {
                    setRefreshing(true)
                    // mode 0 loads the selected line using lineCollectionJson as its key; the
                    // name, destination and language must all be non-null.
                    presenter.showTrackedLine(lineCollectionJson!!, selectedLineName!!, languageCode!!)
                    pagerAdapter?.setTitle(selectedLineName!!, selectedDestination!!)
                } else {
                    setRefreshing(true)
                    presenter.showTrackedLine(oppositeLineKey!!, oppositeLineName!!, languageCode!!)
                    pagerAdapter?.setTitle(oppositeLineName!!, oppositeLineDestination!!)
                }
            } else {
                // Live mode needs lineCollection and a valid selectedIndex into liveLines.
                val liveLines = lineCollection!!.liveLines
                val i = selectedIndex
                val liveLine = liveLines.get(i!!)
                presenter.showLiveLine(liveLine, languageCode!!)
            }
        }

        // Location updates start on every resume, whether or not the map is ready.
        LocationTracker.startLocationUpdates(this, this)
    }

    /**
     * Registered only between onStart and onStop, on the default preferences.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if (key == LocationStore.getResultKey()) {
            // The saved location is split on commas, with latitude first and longitude second; a
            // value like "30.0,31.2" gives 30.0 and 31.2, and fewer than two parts throws.
            val locationStrings = LocationStore.getSavedLocation(this).split(",")
            val lat = locationStrings[0]
            val lng = locationStrings[1]

            val latLng = LatLng(lat.toDouble(), lng.toDouble())

            val trackingLocation = TrackingRepository.instance.getLocation()

            if (trackingLocation == null) {
                TrackingRepository.instance.setLocation(latLng.toLocation())
            } else {
                TrackingRepository.instance.setLocation(latLng.toLocation())
            }
        } else if (key != "location-updates-requested") {
            // "location-updates-requested" is ignored, and only "tracking-button-state" toggles
            // the tracking button.
            if (key == "tracking-button-state") {
                TrackingManager().toggleTrackingButtonState(this)
            }
        }
    }

    /**
     * Starts the presenter, listens for preference changes and binds the location service,
     * creating it if needed.
     */
    override fun onStart() {
        super.onStart()
        presenter.start()

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this)
        bindService(Intent(this, LocationUpdatesService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Undoes onStart's listener registration and binding.
     */
    override fun onStop() {
        super.onStop()

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this)

        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check avoids clearing a listener that another screen registered later.
        if (ConnectivityReceiver.secondaryListener === this)
            ConnectivityReceiver.setSecondaryListener(null)
    }

    /**
     * The view must be a SwitchButton or the cast throws; the tooltip text comes from remote
     * config.
     */
    fun showToolTip(v: View) {
        val button = v as SwitchButton
        val builder = Tooltip.Builder(button)

        builder.apply {
            setText(remoteConfig.getString("tooltipText"))
            setTextColor(Color.WHITE)
            setGravity(Gravity.BOTTOM)
            setCornerRadius(8f)
            setCancelable(true)
            setBackgroundColor(Color.BLUE)
        }.show()
    }

    override fun onInternetAvailable() {
        snackbar?.dismiss()
    }

    override fun clearMap() {
        MapOverlayHelper.instance.clearMap()
    }

    /**
     * Anchored to the content root; the reference is replaced without dismissing any earlier
     * snackbar.
     */
    private fun showSnackbar(message: String, duration: Int) {
        snackbar = Snackbar.make(findViewById(android.R.id.content), message,
                duration)
        snackbar?.show()
    }

    /**
     * Presenter callbacks may arrive off the main thread, so map and UI work is posted to the UI
     * thread.
     */
    override fun updateRoute(polyline: ETAResponse.PolylinesItem) {
        runOnUiThread(PolylineRunnable(this, polyline))
    }

    fun getStringRes(stringRes: Int): String {
        return resources.getString(stringRes)
    }

    /**
     * Skipped while the activity is finishing, so no marker work is queued for a closing screen.
     */
    override fun showBusLocation(pair: Pair<Bus, LatLng>) {
        if (!isFinishing) {
            runOnUiThread(MapPairRunnable(this, pair))
        }
    }

    override fun showError(alertMessage: String) {
        runOnUiThread(ShowAlertRunnable(this, alertMessage))
    }

    /**
     * A new animation is created only when the card was not already visible, so repeated true
     * calls do not restart it. It runs from 0 to 100 over 1000 ms and repeats forever. Hiding uses
     * INVISIBLE, so the card keeps its layout space.
     */
    override fun setRefreshing(enabled: Boolean) {
        if (enabled) {
            if (findViewById<CardView>(R.id.cvStep2Loading).visibility != View.VISIBLE) {
                findViewById<CardView>(R.id.cvStep2Loading).visibility = View.VISIBLE
                loadingAnimation = ProgressAnimation(findViewById<ProgressBar>(R.id.pbStep2Loading), 0f, 100f);
                loadingAnimation?.repeatCount = Animation.INFINITE;
                loadingAnimation?.duration = 1000L
                loadingAnimation?.interpolator = LinearInterpolator()
                findViewById<ProgressBar>(R.id.pbStep2Loading).startAnimation(loadingAnimation)
            }
        } else {
            if (findViewById<CardView>(R.id.cvStep2Loading).visibility == View.VISIBLE) {
                findViewById<CardView>(R.id.cvStep2Loading).visibility = View.INVISIBLE
                findViewById<ProgressBar>(R.id.pbStep2Loading).clearAnimation()
                loadingAnimation?.cancel()
            }
        }
    }

    /**
     * Posts marker highlighting to the UI thread.
     */
    override fun highlightRoute(markerId: String) {
        runOnUiThread(HighlightRouteRunnable(markerId))
    }

    /**
     * Posts drawing the bus-to-user view to the UI thread.
     */
    override fun showBusToUser(bus: Bus, userPoint: ETAResponse.UserPoint) {
        runOnUiThread(BusPointRunnable(this, bus, userPoint))
    }

    /**
     * Only logs an analytics event; the position is not used.
     */
    override fun onItemClick(view: View, position: Int) {
        Appsee.addEvent("click_next_bus")
    }

    /**
     * Requires the map to be stored, or the !! throws.
     */
    override fun showStop(stop: ETAResponse.Stop) {
        MapOverlayHelper.instance.addLabelMarker(this.googleMap!!,
                stop.message,
                LatLng(stop.lat, stop.lng),
                R.drawable.stop, this)
    }

    /**
     * Centers on the tracked location, then draws a two-point line from it to the user point;
     * TrackingRepository must hold a location.
     */
    override fun showUserPoint(userPoint: ETAResponse.UserPoint) {
        val userLatLng = arrayListOf<LatLng>()
        val trackingLocation = TrackingRepository.instance.getLocation()

        BusMarkerManager.centerCamera(googleMap!!, trackingLocation!!.toLatLng())
        userLatLng.add(TrackingRepository.instance.getLocation()!!.toLatLng())

        userLatLng.add(LatLng(userPoint.lat, userPoint.lng))
        MapOverlayHelper.instance.drawRouteLine(googleMap!!, userLatLng, this)
    }

    /**
     * Refreshes the page title for the current line first, then hands the pager a mutable copy of
     * the buses.
     */
    override fun showBuses(buses: List<Bus>) {
        if (lineCollectionJson == null) {
            if (pagerAdapter != null) {
                val liveName = lineCollection!!.liveLines[selectedIndex!!].name
                pagerAdapter!!.setTitle(liveName, lineCollection!!.liveLines[selectedIndex!!].destination)
            }
        } else {
            if (mode == 0) {
                pagerAdapter?.setTitle(selectedLineName!!, selectedDestination!!)
            } else {
                pagerAdapter?.setTitle(oppositeLineName!!, oppositeLineDestination!!)
            }
        }

        pagerAdapter?.showBuses(buses.toMutableList())
    }

    /**
     * Requires the map to be stored, or the !! throws.
     */
    override fun drawPolyline(polyline: ETAResponse.PolylinesItem) {
        MapOverlayHelper.instance.drawRoute(polyline, googleMap!!, this)
    }

    override fun setLoading(enabled: Boolean) {

    }

    fun onTrackingStarted() {

    }

    fun onTrackingStopped() {

    }

    /**
     * The camera and the first fetch depend on MainActivity.currentLocation. Without it, the map
     * is only stored and wired, and loading waits for the next onResume.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        if (MainActivity.currentLocation != null) {
            val userLat = MainActivity.currentLocation!!.latitude
            val userLng = MainActivity.currentLocation!!.longitude

            BusMarkerManager.instance.centerCamera(googleMap, LatLng(userLat, userLng))

            // Showing the user's location needs location permission at runtime; the annotation
            // only silences the lint check.
            googleMap.isMyLocationEnabled = true

            if (lineCollectionJson != null) {
                if (mode == 0) {
                    setRefreshing(true)
                    presenter.showTrackedLine(lineCollectionJson!!, selectedLineName!!, languageCode!!)
                    pagerAdapter?.setTitle(selectedLineName!!, selectedDestination!!)
                    pagerAdapter?.notifyDataSetChanged()
                } else {
                    setRefreshing(true)
                    presenter.showTrackedLine(oppositeLineKey!!, oppositeLineName!!, languageCode!!)
                    pagerAdapter?.setTitle(oppositeLineName!!, oppositeLineDestination!!)
                    pagerAdapter?.notifyDataSetChanged()
                }
            } else {
                setRefreshing(true)
                val liveLines = lineCollection!!.liveLines
                val i = selectedIndex
                val liveLine = liveLines[i!!]
                presenter.showLiveLine(liveLine, languageCode!!)
            }
        }

        // Stored after the first load is requested; onResume tests this field to decide whether to
        // reload.
        this.googleMap = googleMap

        // Traffic is only switched on here, never off.
        if (remoteConfig.getBoolean("isTrafficEnabled")) {
            this.googleMap?.setTrafficEnabled(remoteConfig.getBoolean("isTrafficEnabled"))
        }

        // Marker clicks go to a listener that holds this activity.
        this.googleMap?.setOnMarkerClickListener(MarkerClickListener(this))
    }

    /**
     * Rejects a null presenter with an exception.
     */
    override fun setPresenter(presenter: SelectedLinePresenter?) {
        this.presenter = presenter!!
    }

    override fun refresh() {

    }

    interface UpdateVpSelectedLine
}
