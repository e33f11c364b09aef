/*
 * Keeps the activity's link to LocationUpdatesService: on connect the binder is cast to
 * LocalBinder, and the service and the bound flag are stored on the activity; on disconnect both
 * are reset.
 */
package app.flare.flare.selectedline

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.flare.flare.locationutils.LocationUpdatesService

internal class LocationServiceConnection(private val activity: SelectedLineActivity) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val binder = service as LocationUpdatesService.LocalBinder
        activity.locationService = binder.getService()
        activity.serviceBound = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        activity.locationService = null
        activity.serviceBound = false
    }
}
