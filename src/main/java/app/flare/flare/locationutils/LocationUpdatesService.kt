package app.flare.flare.locationutils

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Looper

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * Location updates for the screens bound to it. While bound it asks for a fix every 10 seconds and
 * stores each through LocationStore, which the screens copy into TrackingRepository. A tracking
 * session keeps its background updates through LocationTracker when these stop.
 */
class LocationUpdatesService : Service() {

    inner class LocalBinder : Binder() {
        fun getService() = this@LocationUpdatesService
    }

    private val binder = LocalBinder()
    private var locationClient: FusedLocationProviderClient? = null
    private var requesting = false

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.locations.lastOrNull()?.let { LocationStore(this@LocationUpdatesService, it).saveLocation() }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        val request = LocationRequest.create().apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this)
        try {
            locationClient!!.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
            requesting = true
        } catch (e: SecurityException) {
            // No location permission yet: the screens ask for it and bind again on their next start.
            e.printStackTrace()
        }
        return binder
    }

    override fun onDestroy() {
        stopLocationUpdates()
        super.onDestroy()
    }

    /**
     * True while this service's own updates run.
     */
    fun isActive(context: Context) = requesting

    fun stopLocationUpdates() {
        locationClient?.removeLocationUpdates(locationCallback)
        requesting = false
    }

    /**
     * Called when the screen goes to the background; the session's updates go on through
     * LocationTracker.
     */
    fun cancelPendingJobs() = stopLocationUpdates()

    fun stop() {
        stopLocationUpdates()
        stopSelf()
    }
}
