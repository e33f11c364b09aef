/*
 * Starts a tracking session once the user confirms a line in the line-selection sheet. It stores
 * the chosen line, flips the stored tracking flag, and then lets applyTrackingState update the
 * switch and location updates. If no name has been saved, it opens the name sheet, and it writes a
 * fresh trip id last.
 */
package app.flare.flare.locationutils

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Toast

import com.appsee.Appsee

import java.util.UUID

class ConfirmLineClickListener(private val trackingManager: TrackingManager, private val activity: FragmentActivity, private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(view: View?) {

        if(TrackingManager.lines.isNotEmpty()){

            // Goes on only when tracking was off before this tap. When it was already on, nothing
            // happens and the sheet stays open.
            if(!activity.getSharedPreferences("app.flare.driver", Context.MODE_PRIVATE).getBoolean("tracking-button-state", false) && trackingManager.toggleTrackingButtonState(activity)){
                // selectedIndex is set by TrackingManager.onItemSelected, and it must point inside
                // lines or getLineAroundUser throws.
                val line = trackingManager.getLineAroundUser(TrackingManager.selectedIndex)
                val trackingId = UUID.randomUUID().toString()

                // The random id is passed in as the bus key, and saveTrackingSession also stores
                // its own separate tracking id.
                trackingManager.saveTrackingSession(activity, line, trackingId)

                dialog.dismiss()

                // This runs after the toggle in the condition above, so it reads the flag as true
                // and turns tracking on.
                trackingManager.applyTrackingState(activity)

                Appsee.addEvent("tracking_session_confirmed_line")

                val userInfoTrackingPref = activity.getSharedPreferences("tracked-user-info", Context.MODE_PRIVATE)
                val trackingName = userInfoTrackingPref.getString("tracked-user-name", "Flarer-1")

                // The name and avatar sheet opens only when no name has been stored yet, or when
                // the stored one equals this default.
                if(trackingName == "Flarer-1"){
                    trackingManager.showNameAvatarDialog(activity, EmptySubmitCallback())
                }

                LocationTracker.connectClient()
                LocationTracker.startLocationUpdates(activity, activity)
                TrackingManager.lines.clear()

                // Write tripID for location tracking
                val tripID = UUID.randomUUID().toString()
                val editorTrip = activity.getSharedPreferences("trip-id", Context.MODE_PRIVATE).edit()
                editorTrip.putString("trip-id", tripID)
                editorTrip.apply()
            }

        }else{
            val toast = Toast.makeText(activity, "Please wait for lines", Toast.LENGTH_SHORT)
            toast.show()
        }

    }
}
