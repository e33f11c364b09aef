package app.flare.flare.usertracking

import android.support.design.widget.BottomSheetDialog
import android.view.View
import app.flare.flare.data.models.LineCollection
import java.util.UUID

class RouteSaveClickListener(private val activity: UserTrackingActivity,
                             private val dialog: BottomSheetDialog
): View.OnClickListener {

    override fun onClick(v: View?) {
        // Nothing is saved or requested while tracking is already on; otherwise the state turns on.
        if (!activity.getTrackingPreferences()!!.getBoolean("tracking-button-state", false) && activity.toggleTrackingState()) {
            // The button refresh sets isTracking before the selection draws the route.
            activity.updateTrackingButton()
            val collection: LineCollection = activity.getTrackingPresenter().lineAt(activity.selectedIndex)
            activity.getTrackingPresenter().selectLine(collection)

            // A fresh random id for every save, so no two saves share a key.
            val saveId = UUID.randomUUID().toString()

            activity.saveTrackingPreferences(collection, saveId)

            dialog.dismiss()

            // Transition updates are requested only after the preferences are saved.
            activity.requestActivityTransitionUpdates()
        }
    }
}
