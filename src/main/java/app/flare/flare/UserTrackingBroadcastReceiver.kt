package app.flare.flare

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.flare.flare.callbacks.ApiRequests
import app.flare.flare.locationutils.LocationStore
import app.flare.flare.locationutils.TrackingManager
import app.flare.flare.network.source.ApiFactory
import com.google.android.gms.location.LocationResult
import com.google.firebase.auth.FirebaseAuth
import timber.log.Timber

/**
 * Receives the background location fixes requested by LocationTracker and UserTrackingActivity.
 * The newest fix is stored for the screens (LocationStore, "user-location", "tracking-speed"),
 * sent to an open tracking map as "updateMainActivityUI", and, while a tracking session is on,
 * reported to the server under the session's line, bus and trip.
 */
class UserTrackingBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val location = LocationResult.extractResult(intent)?.locations?.lastOrNull() ?: return

        LocationStore(context, location).saveLocation()
        val prefs = context.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE)
        prefs.edit()
                .putString("user-location", "${location.latitude},${location.longitude}")
                .putString("tracking-speed", location.speed.toString())
                .apply()
        context.sendBroadcast(Intent("updateMainActivityUI")
                .putExtra("user-lat", location.latitude)
                .putExtra("user-lng", location.longitude))

        val trackingManager = TrackingManager()
        val lineKey = trackingManager.getLineKey(context)
        if (!prefs.getBoolean("tracking-button-state", false) || lineKey == null) return
        val tripId = context.getSharedPreferences("trip-id", Context.MODE_PRIVATE).getString("trip-id", "")!!
        ApiFactory.create().updateLocation(lineKey, trackingManager.getLineName(context) ?: "",
                location.latitude, location.longitude, location.speed, true, 0.0, "", location.time,
                trackingManager.getBusKey(context), location.bearing, FirebaseAuth.getInstance().currentUser?.uid ?: "",
                trackingManager.getTransitionType(context), trackingManager.getActivityType(context), tripId,
                object : ApiRequests.RequestCallback {
                    override fun onSuccess(body: String) {}

                    override fun onFailure(body: String) {
                        Timber.w("Location update failed: %s", body)
                    }
                })
    }
}
