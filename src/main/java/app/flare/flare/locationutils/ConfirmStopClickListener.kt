/*
 * Ends a tracking session when the user confirms stopping. It flips the stored flag, syncs the
 * switch, wipes the session preferences, removes bus markers and stops location updates, plus the
 * service when one is given and active.
 */
package app.flare.flare.locationutils

import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.FragmentActivity
import android.view.View

import app.flare.flare.utils.BusMarkerManager

class ConfirmStopClickListener(private val trackingManager: TrackingManager, private val activity: FragmentActivity, private val dialog: BottomSheetDialog, val service: LocationUpdatesService? ) : View.OnClickListener {
    override fun onClick(view: View?) {
        trackingManager.toggleTrackingButtonState(activity)
        trackingManager.applyTrackingState(activity)
        // This runs after applyTrackingState so the flag is read before the whole preference file
        // is cleared.
        trackingManager.clearTrackingPrefs(activity)

        dialog.dismiss()

        BusMarkerManager.clearBusMarkers()

        LocationTracker.connectClient()
        LocationTracker.stopLocationUpdates(activity)

        // Stop the service only when it is active
        if(service != null && service.isActive(activity)){
            service.stop()
        }
    }
}
