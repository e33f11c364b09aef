/*
 * Links MainActivity to LocationUpdatesService. On connect it stores the service taken from the
 * local binder and sets isServiceBound; on disconnect it clears both, so the flag stays in step
 * with locationService.
 */
package app.flare.flare.mainactivity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.flare.flare.locationutils.LocationUpdatesService

/**
 * Connects this activity with the LocationUpdatesService
 */
class LocationServiceConnection(private val activity: MainActivity) : ServiceConnection {
    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        // This cast throws if the binder is not a LocalBinder.
        val binder = service as LocationUpdatesService.LocalBinder
        activity.locationService = binder.getService()
        activity.isServiceBound = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        activity.locationService = null
        activity.isServiceBound = false
    }
}
