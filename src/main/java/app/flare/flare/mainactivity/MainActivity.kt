/*
 * Runs the main map screen, which shows the device location on a Google map under a bottom sheet
 * with a "where to" search over recent places and bus lines. onCreate builds a shared
 * GoogleApiClient and location request, registers broadcast receivers and activity-transition
 * updates, and either sends a first-time user to onboarding or starts the floating service and the
 * presenter. A MainPresenter created with the activity gets lifecycle and location events and
 * calls back through the MainScreen methods to show loading, history, bus markers, routes and line
 * details. The companion object keeps the API client, the initial and current location and the
 * location marker across instances. onResume and initViews dereference the API client with !!, so
 * buildGoogleApiClient must run in onCreate before either.
 */
package app.flare.flare.mainactivity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import app.flare.flare.BeaconScannedBroadcastReceiver
import app.flare.flare.R
import app.flare.flare.adapter.LineViewPagerAdapter
import app.flare.flare.bubble.module.FloatService
import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.ETAResponse
import app.flare.flare.data.models.HistoryLine
import app.flare.flare.data.models.HistoryPlace
import app.flare.flare.data.models.LineChoiceModel
import app.flare.flare.data.models.LineCollection
import app.flare.flare.data.models.RouteObject
import app.flare.flare.locationutils.LocationStore
import app.flare.flare.locationutils.LocationTracker
import app.flare.flare.locationutils.LocationUpdatesService
import app.flare.flare.locationutils.TrackingManager
import app.flare.flare.selectedline.SelectedLineActivity
import app.flare.flare.ui.DividerItemDecoration
import app.flare.flare.ui.ProgressAnimation
import app.flare.flare.utils.BusMarkerManager
import app.flare.flare.utils.ConnectivityReceiver
import app.flare.flare.utils.GPSReceiver
import app.flare.flare.utils.LayoutUtils
import app.flare.flare.utils.LinearLayoutManagerWrapper
import app.flare.flare.utils.MapOverlayHelper
import app.flare.flare.utils.NoInternetActivity
import app.flare.flare.utils.PermissionUtils
import app.flare.flare.utils.RemoteConfigManager
import app.flare.flare.utils.RepositoryProvider
import app.flare.flare.utils.TransitionIntentService
import app.flare.flare.utils.toLatLng
import app.flare.flare.utils.toLocation
import com.appsee.Appsee
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import com.instabug.library.Instabug
import io.intercom.android.sdk.Intercom
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.io.Serializable

/**
 * One instance receives the map, API-client, shared-preference, search and connectivity callbacks,
 * so all of them read and write the same fields declared below.
 */
class MainActivity : AppCompatActivity(), MainScreen,
    OnMapReadyCallback, SharedPreferences.OnSharedPreferenceChangeListener,
    GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnMapClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchCallback, ConnectivityReceiver.InternetSnackbarInterface {

    /**
     * The snackbar made here is not stored in the snackbar field, so onInternetAvailable cannot
     * dismiss it.
     */
    override fun showMessage(messgae: String, duration: Int) {
        Snackbar.make(this.findViewById<View>(android.R.id.content), messgae, duration).show()
    }

    /**
     * The message argument is not used: this always shows the no-internet string with an
     * indefinite duration through showSnackbarMessage, which keeps the snackbar so
     * onInternetAvailable can dismiss it later.
     */
    override fun showMessage(message: String) {
        showSnackbarMessage(getStringRes(R.string.noInternetConnection), Snackbar.LENGTH_INDEFINITE)
    }

    /**
     * The batch and search-refresh flags start true and are not read or changed elsewhere in this
     * class; they are internal so other classes in the module can use them.
     */
    internal var isBatch4Pending = true
    internal var isSearching = false // true while a search query is typed
    internal var isBatch3Pending = true
    internal var isBatch2Pending = true
    internal var isSearchRefreshPending = true

    /**
     * Null until onMapReady runs; code that uses the map either checks for null first or uses !!,
     * which throws if the map is not ready yet.
     */
    internal var googleMap: GoogleMap? = null

    /**
     * Assigned in initViews, so reading it before that throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var locationManager: LocationManager
    /**
     * Set by buildGoogleApiClient; requestLocationUpdates logs an error and requests no updates
     * while it is still null.
     */
    private var locationRequest: LocationRequest? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Created from bsMainRL only when search is first enabled, so it is null before that and every
     * use goes through ?.
     */
    internal var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>? = null
    /**
     * The last offset passed to onSlide: 0 when collapsed, 1 when expanded, negative while moving
     * toward hidden.
     */
    var sheetOffset: Float = 0f
    internal var isBSSearchVisible = false
    internal var isBSPlacesVisible = false
    internal var isBSLinesVisible = false
    internal var isBSLastVisible = false
    /**
     * Both adapters are created in initViews and can only be replaced from inside this class.
     */
    var placesAdapter: PlacesAutoCompleteAdapter? = null
        private set
    var linesAdapter: LinesAdapter? = null
        private set

    /**
     * Showing the sheet does its setup only when bsMainRL is not yet visible, so calling it again
     * while visible does not re-measure or attach callbacks a second time. Hiding only acts on a
     * visible sheet.
     */
    override fun setSearchEnabled(enabled: Boolean) {

        if (enabled) {
            if (bsMainRL.visibility != View.VISIBLE) {
                shadow.visibility = View.VISIBLE
                bsMainRL.visibility = View.VISIBLE

                // The behavior is taken from the view after it is made visible and is kept for
                // onBackPressed and showHistoryPlaces.
                bottomSheetBehavior = BottomSheetBehavior.from<NestedScrollView>(bsMainRL)
                etWhereTo.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        this,
                        R.drawable.ic_search_black_24dp
                    ), null, null, null
                )
                // isTemporarilyDetached exists only from API 24, so older versions skip the
                // explicit measure and use whatever height the last layout left.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!llMain.isTemporarilyDetached) {
                        llMain.measure(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    } else {
                        // When the view is detached the measure is retried after 100 ms, but the
                        // peek height below reads measuredHeight right away, so it uses the height
                        // available at this moment.
                        Handler().postDelayed({
                            llMain.measure(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }, 100)
                    }
                }
                // The peek height and the map's bottom margin both use the content height plus 20
                // px; for a measured height of 180 px both become 200 px, so the collapsed sheet
                // sits under the map instead of covering it.
                bottomSheetBehavior?.peekHeight = llMain.measuredHeight + 20
                val params = CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                params.setMargins(0, 0, 0, llMain.measuredHeight + 20)
                flMap.layoutParams = params
                // The sheet cannot be swiped away and starts collapsed, which is the state
                // onBackPressed returns to.
                bottomSheetBehavior?.isHideable = false
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                etWhereTo.requestFocus()

                etWhereTo.setOnClickListener {

                }
                // The focus listener is replaced with NoOpFocusListener, and the second
                // setOnClickListener call replaces the empty listener set just above, so taps go
                // to WhereToClickListener.
                etWhereTo.onFocusChangeListener = NoOpFocusListener
                etWhereTo.setOnClickListener(WhereToClickListener(this))

                bottomSheetBehavior?.setBottomSheetCallback(object :
                    BottomSheetBehavior.BottomSheetCallback() {
                    // The shadow is hidden only at an offset of exactly 0 and shown for any
                    // positive offset; negative offsets toward hidden leave it as it was.
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        sheetOffset = slideOffset
                        if ((0.0f).compareTo(slideOffset) == 0) {
                            shadow.visibility = View.GONE
                        }
                        if (slideOffset > 0.0f) {
                            shadow.visibility = View.VISIBLE
                        }
                    }

                    // The search field's icon turns into a back arrow when the sheet is expanded
                    // and back into a search icon when it collapses, matching onBackPressed, which
                    // collapses an expanded sheet.
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            shadow.visibility = View.GONE
                        }

                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            shadow.visibility = View.VISIBLE
                            etWhereTo.setCompoundDrawablesWithIntrinsicBounds(
                                AppCompatResources.getDrawable(
                                    this@MainActivity,
                                    R.drawable.ic_arrow_back_black_24dp
                                ), null, null, null
                            )


                        }
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            etWhereTo.setCompoundDrawablesWithIntrinsicBounds(
                                AppCompatResources.getDrawable(
                                    this@MainActivity,
                                    R.drawable.ic_search_black_24dp
                                ), null, null, null
                            )
                            shadow.visibility = View.GONE
                        }
                    }
                })
            }
        } else if (bsMainRL.visibility == View.VISIBLE) {
            // Hiding only changes visibility; the behavior, its callback and the map margin set
            // when showing stay as they were.
            shadow.visibility = View.GONE
            bsMainRL.visibility = View.GONE


        }
    }

    internal var isBatch1Pending = true


    /**
     * onActivityResult matches this code: RESULT_OK rebuilds the API client and RESULT_CANCELED
     * opens NoInternetActivity.
     */
    internal val gpsRequestCode = 1102

    /**
     * Created when the activity is constructed, so the presenter exists before onCreate;
     * setPresenter can replace it later.
     */
    var presenter: MainView = MainPresenter(RepositoryProvider.provideRepository(), this)
        private set

    override fun setPresenter(presenter: MainView) {
        this.presenter = presenter
    }


    /**
     * Becomes true only when a fix arrives while the map is ready; until then every fix sets
     * initialLocation again and calls presenter.onLocationAvailable again.
     */
    private var hasInitialLocation = false
    private var locationCallback: LocationCallback? = null

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        // The previous callback is removed first because this runs from onCreate, onConnected and
        // the permission result, and repeated calls would otherwise stack callbacks.
        this.locationCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
        this@MainActivity.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The last known location is passed to LastLocationSuccessListener; registering with the
        // activity ties the listener to the activity's lifecycle.
        this.fusedLocationClient!!.lastLocation.addOnSuccessListener(this, LastLocationSuccessListener(this))
        this.locationCallback = LocationUpdateCallback(this)
        // Copied into a local so the null check smart-casts; with a null looper, updates are
        // delivered on the calling thread's looper.
        val request = locationRequest
        if (request != null) {
            this.fusedLocationClient!!.requestLocationUpdates(request, locationCallback, null)
        } else
            Timber.e(Throwable("location request is null" + Exception().stackTrace.joinToString()))
    }

    /**
     * Set through serviceConnection; onStop unbinds only while isServiceBound is true.
     */
    internal var locationService: LocationUpdatesService? = null
    internal var isServiceBound = false
    /**
     * Holds only the snackbar from showSnackbarMessage, so onInternetAvailable dismisses the
     * latest one of those.
     */
    private var snackbar: Snackbar? = null
    /**
     * The history lists hold the lists after duplicates are removed by showHistoryPlaces and
     * showHistoryLines.
     */
    internal var places: List<HistoryPlace> = mutableListOf()
    private var lines: List<HistoryLine> = mutableListOf()
    /**
     * Preferences file "app.flare.driver", assigned in onCreate and again in onPause;
     * handleTrackingSwitch uses it with !!.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Runs for each fix: it moves the location marker and updates currentLocation. If the map is
     * still null on the first fix, the presenter is notified but hasInitialLocation stays false,
     * so the next fix runs this branch again; onMapReady then centers on the stored
     * initialLocation.
     */
    internal fun updateLocation(location: Location) {
        currentMarker?.position = location.toLatLng()
        currentLocation = location
        setLocationTrackingFlag(true)
        if (!hasInitialLocation) {
            initialLocation = location

            presenter.onLocationAvailable()
            if (googleMap != null) {
                BusMarkerManager.centerCameraOn(googleMap!!, LatLng(location.latitude, location.longitude))
                addCurrentLocationMarker()
                hasInitialLocation = true
            }
        }
    }

    /**
     * Does nothing without an initial location; otherwise it needs googleMap to be non-null, which
     * updateLocation checks before calling it. The anchor (0, 0) puts the icon's top-left corner
     * on the location rather than its center.
     */
    fun addCurrentLocationMarker() {
        if (initialLocation != null) {
            val markerOptions = MarkerOptions()
            markerOptions.position(initialLocation!!.toLatLng())
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_clone))
            markerOptions.anchor(0.0f, 0.0f)
            currentMarker = googleMap!!.addMarker(markerOptions)
        }
    }

    /**
     * With no fix yet the camera moves to a fixed coordinate at zoom 18 over 1 ms; otherwise it
     * centers on the initial location. The my-location button and a minimum zoom of 18 are set
     * only when fine location permission is granted.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        if (initialLocation == null) {

            val cairoLatLng = LatLng(30.0444191, 31.2335299)
            this.googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(cairoLatLng, 18f), 1, null)
        } else {
            val initialLatLng = initialLocation!!
            BusMarkerManager.centerCameraOn(
                this.googleMap!!, LatLng(initialLatLng.latitude, initialLatLng.longitude))

        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val uiSettings = this.googleMap!!.uiSettings
            uiSettings.isMyLocationButtonEnabled = true
            this.googleMap!!.setMinZoomPreference(18f)
        }
        this.googleMap!!.setOnCameraIdleListener(this@MainActivity)
        this.googleMap!!.setOnCameraMoveStartedListener(this@MainActivity)
        this.googleMap!!.setOnMapClickListener(this@MainActivity)
        // The listeners are registered after the camera move so the idle, move and click callbacks
        // below run only once the map is stored.
        this.googleMap!!.setOnMarkerClickListener(MarkerClickListener(this))
    }

    /**
     * Runs only while the map character image is visible. It stores the camera target in
     * TrackingRepository.location and then compares the character's position on screen with the
     * initial location projected onto the screen.
     */
    @RequiresApi(21)
    override fun onCameraIdle() {
        val mapCharacter = findViewById<ImageView>(R.id.ivMapCharacter)
        if (mapCharacter.visibility == View.VISIBLE) {
            try {
                FirebaseAuth.getInstance()
                // A location built from the camera target, not from the GPS, despite the provider
                // name "gps".
                val currentLocation = Location("gps")
                currentLocation.latitude = googleMap!!.cameraPosition.target.latitude
                currentLocation.longitude = googleMap!!.cameraPosition.target.longitude
                TrackingRepository.location = currentLocation
                if (initialLocation != null) {
                    val projection = googleMap!!.projection
                    val screenCurrentLatLng = projection.toScreenLocation(initialLocation!!.toLatLng())
                    // The array first holds the projected point, then getLocationOnScreen
                    // overwrites it with the character's own screen position.
                    markerScreenPosition = intArrayOf(screenCurrentLatLng.x, screenCurrentLatLng.y)
                    findViewById<ImageView>(R.id.ivMapCharacter)
                        .getLocationOnScreen(markerScreenPosition)
                    // distance in pixels between the character and the initial location on screen
                    val isClosed =
                        Math.sqrt(Math.pow((markerScreenPosition!![0] - screenCurrentLatLng.x).toDouble(), 2.0) +
                                Math.pow((markerScreenPosition!![1] - screenCurrentLatLng.y).toDouble(), 2.0)) <
                                100
                    if (isClosed) {
                        findViewById<ImageView>(R.id.ivMapCharacter)
                            .animate()
                            .alpha(0f)
                            .scaleX(0f)
                            .scaleY(0f)
                            .setInterpolator(BounceInterpolator())
                            .setDuration(300L)
                            .apply {
                                start()
                                withEndAction(NoOpEndAction)
                            }
                    } else {
                        findViewById<ImageView>(R.id.ivMapCharacter)
                            .animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setInterpolator(BounceInterpolator())
                            .setDuration(300L)
                            .apply {
                                start()
                                withEndAction(EmptyRunnable)
                            }
                    }
                }
            } catch (e: Exception) {
                Timber.w(e)
            }
        }
    }

    private var markerScreenPosition: IntArray? = null
    /**
     * The move reason is not checked: a user gesture and a camera animation both start the
     * character animation.
     */
    override fun onCameraMoveStarted(reason: Int) {
        val mapCharacter = findViewById<ImageView>(R.id.ivMapCharacter)
        if (mapCharacter.visibility == View.VISIBLE)
            please { MapCharacterAnimation(this@MainActivity).animateMapCharacter(this) }.start()

    }

    /**
     * Marker updates are posted to the UI thread, so the presenter can call this from any thread;
     * nothing is drawn before the map is ready.
     */
    override fun drawBusRoute(bus: Pair<Bus, LatLng>) {
        if (googleMap != null) {
            this@MainActivity.runOnUiThread(UpdateBusMarkerTask(this, bus))
        }
    }

    /**
     * The collection travels as a Serializable extra under "selectedLineCollection"; the cast
     * throws if its class does not implement Serializable.
     */
    override fun showLineCollection(lineCollection: LineCollection) {
        val selectedLineIntent = Intent(this, SelectedLineActivity::class.java)


        selectedLineIntent.putExtra("selectedLineCollection", lineCollection as Serializable)

        this.startActivity(selectedLineIntent)
    }

    /**
     * A back press while the sheet is expanded only collapses it; the activity closes only when
     * the sheet is not expanded.
     */
    override fun onBackPressed() {

        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED

        }
        else super.onBackPressed()
    }

    /**
     * The two remote-config templates use "???" as a placeholder. With "??? riders" and 3 helped,
     * the first line reads "3 riders", and " & " plus the second filled template is appended. If
     * the first template has no placeholder, the text is left as it was but the second part is
     * still appended.
     */
    override fun showLineInfo(usersHelpedCount: Int, helpedYouCount: Int, username: String, avatarName: String) {
        setProfileVisibleImpl(true)
        val characterMessage =
            remoteConfig.getString("profileUsersHelped")
        val characterMessage2: String =
            remoteConfig.getString("profiledHelpedYou")
        if (characterMessage.contains("???"))
            tvNumberOfPeopleHelpedUser.text = characterMessage
                .replace("???", usersHelpedCount.toString())
        if (characterMessage2.contains("???"))
            tvNumberOfPeopleHelpedUser.append(" & ${
            characterMessage2
                .replace("???", helpedYouCount.toString())}")
        val resources = resources
        // The avatar name is lowercased and looked up as a drawable name; an unknown name gives id
        // 0, and getDrawable(0) then throws Resources.NotFoundException.
        val userObjectAvatar =
            avatarName.toLowerCase()
        val resourceId =
            resources.getIdentifier(userObjectAvatar, "drawable", packageName)
        ivProfileAvatar.setImageDrawable(getResources().getDrawable(resourceId))
        tvTrackerName.text = "$username!"
    }



    /**
     * The switch listener is set only when the profile changes from hidden to visible, so repeated
     * calls do not reattach it or reset the switch.
     */
    fun setProfileVisibleImpl(b: Boolean) {
        if (b) {

            if (clProfile.visibility != View.VISIBLE) {

                clProfile.visibility = View.VISIBLE
                sTrackMe.setShadowEffect(true)
                sTrackMe.isEnabled = true
                sTrackMe.setEnableEffect(false)
                sTrackMe.setOnCheckedChangeListener (SwitchCheckedListener(this))
            }
        } else {
            if (clProfile.visibility == View.VISIBLE) {
                clProfile.visibility = View.GONE
            }
        }
    }


    /**
     * A suspended or failed connection only shows a long snackbar; no reconnect is attempted here,
     * but onResume reconnects when the client is neither connected nor connecting.
     */
    override fun onConnectionSuspended(p0: Int) {
        showMessage(resources.getString(R.string.failedRequestLocation), Snackbar.LENGTH_LONG)
    }

    /**
     * Each call builds and connects a new client and replaces the shared reference. The request is
     * balanced power with updates every 10 s and at most one every 5 s; onConnected then calls
     * requestLocationUpdates, which uses it.
     */
    internal fun buildGoogleApiClient() {
        googleApiClient =
            GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this)
                .addApi(Places.GEO_DATA_API)
                .addOnConnectionFailedListener(this).build()
        googleApiClient!!.connect()
        locationRequest = LocationRequest.create()
        locationRequest!!.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        locationRequest!!.interval = 10000
        locationRequest!!.fastestInterval = 5000
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == gpsRequestCode) {
            when (resultCode) {

                Activity.RESULT_OK -> {
                    buildGoogleApiClient()
                }

                // A refusal opens NoInternetActivity with request code 599; when that returns
                // RESULT_OK, the branch at the end rebuilds the API client.
                Activity.RESULT_CANCELED -> {

                    this.startActivityForResult(
                        Intent(this, NoInternetActivity::class.java),
                        TURN_LOCATION_SERVICE_ON_SETTING_REQUEST_CODE)

                }
            }
        } else if (requestCode == overlayRequestCode) {
            // The floating service starts only when the overlay-permission screen returns
            // RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                startFloatService()
            }
        } else if (requestCode == settingsRequestCode) {

        } else if (requestCode == TURN_LOCATION_SERVICE_ON_SETTING_REQUEST_CODE &&
            resultCode == Activity.RESULT_OK) {
            buildGoogleApiClient()
        }


    }

    /**
     * Values read before a fetch completes come from the defaults set by
     * RemoteConfigManager.setDefaults.
     */
    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    private val overlayRequestCode = 10489 // FragmentActivity accepts only 16-bit request codes
    private val TAG = "TheShitCode"
    /**
     * Set to true only on the non-first-start path of onCreate.
     */
    private var isStarted: Boolean = false

    override fun onConnected(p0: Bundle?) {
        // The connected client is the signal to start fused location updates.
        requestLocationUpdates()
    }

    /**
     * The three lateinit fields are assigned in onCreate right before setupActivityTransitions,
     * which would throw if run before them.
     */
    private lateinit var transitions: MutableList<ActivityTransition>
    private lateinit var activityRecognitionClient: ActivityRecognitionClient
    private lateinit var transitionPendingIntent: PendingIntent

    /**
     * Registers ENTER transitions for five activity types: in vehicle, still, walking, on bicycle
     * and running. No EXIT transitions are requested. Matching events are delivered through
     * transitionPendingIntent to TransitionIntentService.
     */
    private fun setupActivityTransitions() {
        transitions = ArrayList()
        transitions.add(
                ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.IN_VEHICLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build())
        transitions.add(
                ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.STILL)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build())
        transitions.add(
                ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.WALKING)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build())
        transitions.add(
                ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.ON_BICYCLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build())
        transitions.add(
                ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.RUNNING)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build())
        val request = ActivityTransitionRequest(transitions)
        // Register for Transitions Updates.
        val task = activityRecognitionClient.requestActivityTransitionUpdates(request, transitionPendingIntent)
        task.addOnSuccessListener(VoidSuccessListener)
        task.addOnFailureListener(IgnoreFailureListener)
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
        showMessage(resources.getString(R.string.failedRequestLocation), Snackbar.LENGTH_LONG)
    }

    /**
     * The service starts right away; the runnable posted for 10 s later is NoOpRunnable.
     */
    private fun startFloatService() {
        Handler().postDelayed(NoOpRunnable, 10000)
        startService(Intent(this@MainActivity, FloatService::class.java))
    }

    /**
     * Removal runs on the UI thread, so the presenter can call this from a background thread.
     */
    override fun removeBusMarker(busId: String) {

        this.runOnUiThread(RemoveBusMarkerTask(busId))

    }

    /**
     * The result is handled by AuthCompleteListener, which gets both this activity and the auth
     * instance.
     */
    override fun signInAnonymously() {
        val firebaseAuth = FirebaseAuth.getInstance()
        firebaseAuth.signInAnonymously().addOnCompleteListener(
            AuthCompleteListener(this,
                firebaseAuth))


    }

    override fun onInternetAvailable() {

        // Dismisses only the snackbar kept by showSnackbarMessage, such as the indefinite
        // no-internet one.
        snackbar?.dismiss()
    }


    /**
     * No active network gives null and so false; a network that is still connecting counts as
     * online.
     */
    override fun isOnline(): Boolean {
        val connectivityManager: ConnectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var cm = connectivityManager.activeNetworkInfo
        return cm != null && cm.isConnectedOrConnecting
    }

    /**
     * The new snackbar replaces the stored reference without dismissing the previous one.
     */
    private fun showSnackbarMessage(message: String, duration: Int) {


        snackbar = Snackbar.make(this.findViewById(android.R.id.content), message, duration)
        snackbar?.show()
    }

    /**
     * The points are encoded with PolyUtil into a single PolylinesItem tagged "busToClosestPoint"
     * with color "#000000"; googleMap!! throws if the map is not ready.
     */
    override fun showRoutePoints(mutableList: List<LatLng>) {

        MapOverlayHelper
            .drawRoute(
                ETAResponse.PolylinesItem("#000000", PolyUtil.encode(mutableList), "busToClosestPoint", 0.0, 5),
                googleMap!!,
                this)
    }

    /**
     * Keeps the first line seen for each lineName in the given order; [A, B, A] becomes [A, B].
     * Null names count as one key. The cast works because toMutableList returns an ArrayList.
     */
    override fun showHistoryLines(cachedLines: List<HistoryLine>) {
        val uniqueLines = HashSet<String?>()
        val filterList = ArrayList<HistoryLine>()

        for (element in cachedLines) {
            val value = uniqueLines.add(element.lineName)
            if (value) {
                filterList.add(element)
            }
        }
        lines = filterList.toMutableList()
        linesAdapter?.updateHistory(lines as ArrayList<HistoryLine>)
    }

    /**
     * Iterates in reverse, so the last entry for each address wins and comes first: [X1, Y, X2]
     * becomes [X2, Y]. An empty result hides the list; afterward the sheet's peek height and the
     * map's bottom margin are re-measured as in setSearchEnabled, so the collapsed sheet fits the
     * new list.
     */
    override fun showHistoryPlaces(cashedPlaces: List<HistoryPlace>) {

        val uniqueLines = HashSet<String?>()
        val filterList = ArrayList<HistoryPlace>()

        for (element in cashedPlaces.asReversed()) {
            val value = uniqueLines.add(element.address)
            if (value) {
                filterList.add(element)
            }
        }
        places = filterList.toMutableList()

        placesAdapter?.updateHistory(places as ArrayList<HistoryPlace>)
        if (places.isEmpty())
            rvPlacesResult.visibility = View.GONE
        else {
            rvPlacesResult.visibility = View.VISIBLE
            try {
                // An adapter that is out of step with its data can throw while being notified; the
                // error is logged and the refresh is skipped.
                placesAdapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                Timber.w("Inconsistency detected: Skip results!")
            }
        }
        llMain.measure(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bottomSheetBehavior?.peekHeight = llMain.measuredHeight + 20
        val params = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        params.setMargins(0, 0, 0, llMain.measuredHeight + 20)
        flMap.layoutParams = params
    }

    /**
     * For the location result key, the saved value is parsed as "lat,long": "30.1,31.2" becomes
     * LatLng(30.1, 31.2). A value without a comma throws IndexOutOfBoundsException, and a
     * non-numeric part throws NumberFormatException. Both branches store the same location. A
     * change to "tracking-button-state" re-applies the tracking state.
     */
    override fun onSharedPreferenceChanged(sharedPrefs: SharedPreferences?, key: String?) {
        if (key == LocationStore.getResultKey()) {
            val getLocationString =
                LocationStore
                    .getSavedLocation(this@MainActivity)
            val locationArray = getLocationString.split(",")
            val lat = locationArray[0].toDouble()
            val long = locationArray[1].toDouble()
            val latLng = LatLng(lat, long)
            if (TrackingRepository.location == null) {


                TrackingRepository.location = latLng.toLocation()
            } else {
                TrackingRepository.location = latLng.toLocation()
            }

        } else if (key == "location-updates-requested") {

        } else if (key == "tracking-button-state") {
            TrackingManager().applyTrackingState(this@MainActivity)

        }


    }

    fun startLocationService() {
        checkLocationSettings(this)
    }

    /** The client of the last settings check, disconnected when the screen stops. */
    private var settingsApiClient: GoogleApiClient? = null

    /**
     * Runs a high-accuracy settings check with a new client each time; setAlwaysShow(true) asks
     * for the settings dialog without a "never" choice. The outcome goes to
     * LocationSettingsCallback, and the client is kept so onStop disconnects the latest one.
     */
    private fun checkLocationSettings(context: Context) {
        val googleApiClient =
            GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build()
        googleApiClient.connect()
        settingsApiClient = googleApiClient


        val locationRequest =
            LocationRequest.create()
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000

        val builder =
            LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        val result =
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback(LocationSettingsCallback(this))
    }

    /**
     * EventBus registration is needed for onLineClicked to receive events and is undone in onStop,
     * along with the preference listener. The settings check runs on each start. BIND_AUTO_CREATE
     * creates the location service if it is not already running.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)


        startLocationService()
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)
        // The Intercom launcher is hidden and its bottom padding is set to 500 dp converted to
        // pixels.
        Intercom.client().setBottomPadding(LayoutUtils.dpToPx(500f, this@MainActivity))
        PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(this)
        // presenter.start also runs in onCreate on the non-first-start path, so on that path it
        // runs twice at launch.
        presenter.start()

        MainActivity.isResumed = true
        bindService(
            Intent(this, LocationUpdatesService::class.java), serviceConnection,
            Context.BIND_AUTO_CREATE)


    }

    /**
     * Delivered on the main thread by EventBus; it opens the selected-line screen with the line
     * collection and the index of the live line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLineClicked(lineChoiceModel: LineChoiceModel) {

        val selectedLineIntent = Intent(this, SelectedLineActivity::class.java)


        selectedLineIntent.putExtra(
            "selectedLineCollection",
            lineChoiceModel.lineCollection as Serializable)
        selectedLineIntent.putExtra(
            LineViewPagerAdapter.selectedLineKey,
            lineChoiceModel.liveLineIndex)
        this.startActivity(selectedLineIntent)
    }


    /**
     * Unbinding happens before super.onStop and only while bound; the settings client from the
     * last check is disconnected.
     */
    override fun onStop() {
        if (isServiceBound) {
            unbindService(serviceConnection)
            isServiceBound = false
        }
        settingsApiClient?.disconnect()
        super.onStop()
        EventBus.getDefault().unregister(this)

        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * googleApiClient!! needs the client built in onCreate. The client disconnected in onPause is
     * reconnected here, and its onConnected call requests location updates again.
     */
    override fun onResume() {


        super.onResume()
        presenter.onResume()
        MainActivity.isResumed = true
        TrackingManager().applyTrackingState(this)

        // Location tracking restarts on every resume; onPause stops it again unless the tracking
        // switch state is on.
        LocationTracker.startLocationUpdates(this@MainActivity, this)
        FirebaseAuth.getInstance()

        if (!googleApiClient!!.isConnected && !googleApiClient!!.isConnecting) {
            Log.v("Google API", "Connecting")
            googleApiClient?.connect()
        }
    }

    /**
     * Saves the time of leaving as "last-app-launch-time" and stops this activity's fused updates.
     * When "tracking-button-state" is false or missing, LocationTracker updates stop; when it is
     * true, tracking continues and only the service's pending jobs are cancelled.
     */
    override fun onPause() {
        super.onPause()
        prefs = getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)

        val currentTimeMillis = System.currentTimeMillis()
        prefs?.edit()?.putLong("last-app-launch-time", currentTimeMillis)?.apply()
        presenter.onPause()
        if (fusedLocationClient != null
            && locationCallback != null)
            fusedLocationClient!!.removeLocationUpdates(locationCallback)
        MainActivity.isResumed = false

        if (prefs?.getBoolean("tracking-button-state", false) == false) {
            LocationTracker.stopLocationUpdates(this@MainActivity)
        } else {
            locationService?.cancelPendingJobs()

        }
        // The lines search filter is cleared on pause; a null adapter or an out-of-step adapter
        // throws, and the error is logged and ignored.
        try {
            linesAdapter!!.clearFilter()
            linesAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Inconsistency detected: Skip results!")
        }
        if (googleApiClient!!.isConnected) {
            Log.v("Google API", "Dis-Connecting")
            googleApiClient!!.disconnect()
        }
    }

    /**
     * The three receivers registered in onCreate are unregistered together; an exception from any
     * of them is swallowed, and any receiver after the one that threw stays registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {

            unregisterReceiver(gpsReceiver)
            unregisterReceiver(newDevice)
            unregisterReceiver(ConnectivityReceiver)

        } catch (e: Exception) {
        }
    }

    fun setLocationTracking(b: Boolean) {

    }

    fun setLocationTrackingFlag(b: Boolean) {

    }

    /**
     * Both branches check the card's visibility first, so repeated calls with the same value do
     * nothing. Showing starts a 0-to-100 ProgressAnimation that repeats every 1000 ms at constant
     * speed; hiding clears and cancels it.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {

            if (this.findViewById<CardView>(R.id.cvGetLinesLoading).visibility != View.VISIBLE) {
                this.findViewById<CardView>(R.id.cvGetLinesLoading).visibility = View.VISIBLE
                loadingAnimation = ProgressAnimation(
                    this.findViewById<ProgressBar>(R.id.pbGetLines),
                    0f, 100f)
                loadingAnimation?.repeatCount = Animation.INFINITE
                loadingAnimation?.duration = 1000
                loadingAnimation?.interpolator = LinearInterpolator()
                this.findViewById<ProgressBar>(R.id.pbGetLines).startAnimation(loadingAnimation)
            }
        } else {
            if (this.findViewById<CardView>(R.id.cvGetLinesLoading).visibility == View.VISIBLE) {
                this.findViewById<CardView>(R.id.cvGetLinesLoading).visibility = View.GONE
                this.findViewById<ProgressBar>(R.id.pbGetLines).clearAnimation()
                loadingAnimation?.cancel()
            }


        }


    }

    override fun setRefreshing(refreshing: Boolean) {
        setLoading(refreshing)
        // The pages the lines list shows were refilled while refreshing.
        if (!refreshing) linesAdapter?.notifyDataSetChanged()
    }

    /**
     * Set by setLoading so a later call can cancel the running animation.
     */
    private var loadingAnimation: ProgressAnimation? = null

    /**
     * The values in the companion object are shared by every instance of the activity and stay
     * after it is recreated; only this class can set them.
     */
    companion object {
        var googleApiClient: GoogleApiClient? = null
            private set
        var initialLocation: Location? = null
            private set
        var currentLocation: Location? = null
            private set
        private var currentMarker: Marker? = null
        /**
         * Request code of NoInternetActivity, started when the user refuses the location-settings
         * dialog.
         */
        private const val TURN_LOCATION_SERVICE_ON_SETTING_REQUEST_CODE = 599
        /**
         * Set true in onStart and onResume and false in onPause.
         */
        private var isResumed = false

        /**
         * onActivityResult has an empty branch for this code.
         */
        private var settingsRequestCode = 101


    }

    /**
     * Needs googleApiClient from onCreate. The places adapter gets bounds for a 20 km radius
     * around the location marker, or around a fixed default point when there is no marker yet.
     * Both adapters use the presenter's shared route lists. Places and routes are loaded only
     * after the adapters are attached, so results have somewhere to go.
     */
    override fun initViews() {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mapFragment!!.getMapAsync(this)
        // With radius 20000 m, calculateBounds places the corners 20000 × √2 ≈ 28284 m from the
        // center, giving a square about 40 km on each side.
        val bounds = if (currentMarker != null) {
            calculateBounds(currentMarker!!.position, 20000.0)
        } else {
            calculateBounds(LatLng(30.04448, 31.235694), 20000.0)
        }
        if (!googleApiClient!!.isConnected && !googleApiClient!!.isConnecting) {
            Log.v("Google API", "Connecting")
            googleApiClient!!.connect()
        }
        placesAdapter = PlacesAutoCompleteAdapter(
            this, R.layout.place_item, googleApiClient!!, bounds, null,
            MainPresenter.sortedRouteObjects)
        linesAdapter = LinesAdapter(
            this, R.layout.line_item,
            MainPresenter.routeObjectsPage1,
            MainPresenter.sortedRouteObjects,
            this, rvLinesResult, vLinesAndPlacesSeparator)
        rvPlacesResult.adapter = placesAdapter
        // Stable ids plus a 20-view cache let the lines list reuse rows while results are
        // filtered.
        linesAdapter!!.setHasStableIds(true)
        rvLinesResult.adapter = linesAdapter
        rvLinesResult.setItemViewCacheSize(20)
        val layoutManager = LinearLayoutManager(this)
        val layoutManagerWrapper = LinearLayoutManagerWrapper(this)
        rvLinesResult.layoutManager = layoutManagerWrapper
        rvPlacesResult.layoutManager = layoutManager
        rvLinesResult.addItemDecoration(DividerItemDecoration(applicationContext))
        rvPlacesResult.addItemDecoration(DividerItemDecoration(applicationContext))
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val heightPixels = displayMetrics.heightPixels
        // The screen height in pixels is passed to MainScrollListener together with this activity.
        bsMainRL.setOnScrollChangeListener(MainScrollListener(this, heightPixels))
        presenter.loadPlaces(this)
        presenter.loadRoutes(this)
        // ResultsCountObserver watches the lines adapter, and SearchTextWatcher reacts to text
        // typed in the search field.
        linesAdapter!!.registerAdapterDataObserver(ResultsCountObserver(this))
        etWhereTo.addTextChangedListener(SearchTextWatcher(this))
    }

    /**
     * Setup order matters: the API client is built before anything uses it, the receivers are
     * registered, location updates start only with permission, and the activity-recognition fields
     * are set before setupActivityTransitions.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The transparent status bar color is set only on Lollipop and later; the KitKat check
        // alone changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this@MainActivity.window.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    statusBarColor = ContextCompat
                        .getColor(this@MainActivity, R.color.transparentBlack)
                }
            }
        }


        this.buildGoogleApiClient()


        try {
            // Initializing Maps first lets BitmapDescriptorFactory create marker icons; a failure
            // is printed and startup continues.
            MapsInitializer.initialize(applicationContext);
        } catch (e: Exception) {
            e.printStackTrace();
        }


        // The loading card stays up until the presenter calls setLoading(false) or
        // setRefreshing(false).
        setLoading(true)

        try {
            // If registering throws, the receiver is unregistered and registered once more; a
            // second failure is not caught.
            this.registerReceiver(newDevice, IntentFilter("NewDevice"))
        } catch (ex: Exception) {

            unregisterReceiver(newDevice)
            this.registerReceiver(newDevice, IntentFilter("NewDevice"))
        }
        registerReceiver(gpsReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))

        // Defaults are set before any remote-config boolean is read, so a read before a fetch
        // returns the default.
        RemoteConfigManager.setDefaults()
        remoteConfig.getBoolean("smartlookAndroid")

        val firebaseAuth = FirebaseAuth.getInstance()


        // Without fine location permission, API 23 and later ask for it at runtime and
        // onRequestPermissionsResult handles request code 1; older versions request nothing here.
        // With permission already granted, updates start at once.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                PermissionUtils.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
            }
        }
        else {
            requestLocationUpdates()

        }

        if (firebaseAuth.currentUser != null) {
            val user = firebaseAuth.currentUser!!
            Instabug.identifyUser("userid", user.uid)
        }

        // Appsee starts only when "appseeStatus" is false, and the opt-out status takes that same
        // flag, so true means opted out.
        if (!remoteConfig.getBoolean("appseeStatus")) {
            Appsee.start()
            Appsee.setUserId(firebaseAuth.uid)

        }
        Appsee.setOptOutStatus(remoteConfig.getBoolean("appseeStatus"))

        activityRecognitionClient =
                ActivityRecognition.getClient(
                    this@MainActivity)

        // Request code 100 with FLAG_UPDATE_CURRENT means later calls replace the extras of the
        // same pending intent rather than making a new one.
        transitionPendingIntent =
                PendingIntent.getService(
                    this,
                    100,
                    Intent(
                        this,
                        TransitionIntentService::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
        setupActivityTransitions()


        var sharedPrefs = PreferenceManager
            .getDefaultSharedPreferences(baseContext)
        // On the first start the flag is cleared and the user goes to onboarding. finish() does
        // not return from onCreate, so the setup below the if-else still runs for this instance.
        if (sharedPrefs.getBoolean("first-start", true)) {

            val onboardingIntent = Intent(this, OnboardingActivity::class.java)

            val editor = sharedPrefs.edit()
            editor.putBoolean("first-start", false)
            editor.apply()
            startActivity(onboardingIntent)
            finish()

        } else {
            sharedPrefs =
                    PreferenceManager
                        .getDefaultSharedPreferences(
                            baseContext)

            if (sharedPrefs.getInt("activity_type", -1)
                == DetectedActivity.IN_VEHICLE) {
                sharedPrefs.getInt("transition_type", -1)
            }


            isStarted = true
            // On API 23 and later without overlay permission, the system settings screen opens and
            // onActivityResult starts the float service; otherwise it starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")), overlayRequestCode)
            } else startFloatService()


            presenter.start()
            RemoteConfigManager.setDefaults()
            RemoteConfigManager
                .fetchRemoteConfig(this)
        }

        ivProfileAvatar.setOnClickListener(SubmitClickListener(this))
        // Marks a new session: the launch time is stored and the session's notification flag is
        // reset to false.
        prefs = getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)

        val currentTimeMillis = System.currentTimeMillis()
        prefs?.edit()?.putLong("last-app-launch-time", currentTimeMillis)
            ?.putBoolean("did-send-notification-for-current-session", false)
            ?.apply()

        // This activity becomes the receiver's primary listener, so connectivity changes reach
        // showMessage and onInternetAvailable. Registration uses the same unregister-and-retry
        // pattern as newDevice.
        ConnectivityReceiver.setPrimaryListener(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        try {
            registerReceiver(ConnectivityReceiver, intentFilter)

        } catch (e: Exception) {
            unregisterReceiver(ConnectivityReceiver)
            registerReceiver(ConnectivityReceiver, intentFilter)

        }

    }

    /**
     * Only request code 1 is handled. Permissions are checked from last to first; any denial shows
     * a toast, opens this app's details settings and returns without starting updates. When all
     * are granted, and also when the arrays are empty, location updates start.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            for (index in permissions.size - 1 downTo 0) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Location permission is required for the app to work!", Toast.LENGTH_LONG).show()
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                    return
                }
            }
            requestLocationUpdates()
        }
    }

    /**
     * Needs prefs set in onCreate. Records the tap time, then compares "tracking-speed" with the
     * remote "automotiveSpeed". For example, "12.5" against 10.0 starts tracking at the current
     * location, while "4" opens the slow-speed dialog. A non-numeric stored speed throws
     * NumberFormatException. Turning the switch off shows the stop dialog only if tracking is
     * stored as on.
     */
    internal fun handleTrackingSwitch() {
        val currentTimeMillis = System.currentTimeMillis()
        val editor = prefs?.edit()
        editor!!.putLong("tap-on-switch-date", currentTimeMillis)
        editor.apply()
        if (sTrackMe.isChecked) {
            val trackingSpeed = prefs?.getString("tracking-speed", "0")?.toDouble()
            if (trackingSpeed!! >= remoteConfig.getDouble("automotiveSpeed")) {
                if (currentLocation != null) {
                    TrackingManager().startTracking(this, currentLocation!!.latitude, currentLocation!!.longitude)
                } else {
                    Toast.makeText(this, "Try again, we are still trying to get your location", Toast.LENGTH_LONG).show()
                }
            } else if (currentLocation != null) {
                TrackingManager().showSlowSpeedDialog(this, currentLocation!!.latitude, currentLocation!!.longitude)
                Appsee.addEvent("tracking_session_slow_speed_turn_off")
            } else {
                Toast.makeText(this, "Try again, we are still trying to get your location", Toast.LENGTH_LONG).show()
            }
        } else {
            if (prefs?.getBoolean("tracking-button-state", false)!!) {
                TrackingManager().showStopTrackingDialog(this, locationService)
            }
        }
    }

    fun getStringRes(id: Int): String {
        return resources.getString(id)
    }

    // Bounds of the square whose corners lie radius * sqrt(2) away from the center
    fun calculateBounds(center: LatLng, radius: Double): LatLngBounds {
        val distanceFromCenterToCorner = radius * Math.sqrt(2.0)
        // Headings 225 and 45 point to the southwest and northeast corners; with radius 1000 m
        // each corner is about 1414 m from the center, giving a square about 2 km on each side.
        val southwestCorner = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0)
        val northeastCorner = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0)
        return LatLngBounds(southwestCorner, northeastCorner)
    }


    /**
     * Any tap on the map outside a marker clears the bus selection and hides the drawn routes.
     */
    override fun onMapClick(lng: LatLng?) {
        BusMarkerManager.clearSelection()
        MapOverlayHelper.hideRoutes()
    }


    /**
     * Registered in onCreate for provider-change broadcasts and unregistered in onDestroy.
     */
    private val gpsReceiver = GPSReceiver()

    /**
     * Registered in onCreate for the "NewDevice" action and unregistered in onDestroy.
     */
    private val newDevice = BeaconScannedBroadcastReceiver()


    /**
     * Created with this activity so the connection can set locationService and isServiceBound,
     * which onStop and handleTrackingSwitch read.
     */
    private val serviceConnection = LocationServiceConnection(this)

}
