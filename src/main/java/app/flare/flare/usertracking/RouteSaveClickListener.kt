package app.flare.flare.usertracking

import android.support.design.widget.BottomSheetDialog
import android.view.View
import app.flare.flare.data.models.LineCollection
import java.util.UUID

class RouteSaveClickListener(private val activity: UserTrackingActivity,
                             private val dialog: BottomSheetDialog
): View.OnClickListener {

    override fun onClick(v: View?) {
        // Nothing is saved or requested unless toggleTrackingState returns true.
        if (activity.toggleTrackingState()) {
            val collection: LineCollection = activity.getTrackingPresenter().getLineCollection(activity.getSelectedIndex())
            activity.getTrackingPresenter().selectLineCollection(collection)

            // A fresh random id for every save, so no two saves share a key.
            val saveId = UUID.randomUUID().toString()

            activity.saveTrackingPreferences(collection, saveId)

            dialog.dismiss()
            activity.updateTrackingButton()

            // Transition updates are requested only after the preferences are saved.
            activity.requestActivityTransitionUpdates()
        }
    }
}
