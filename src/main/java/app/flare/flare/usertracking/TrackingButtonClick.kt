/*
 * Handles the tracking button by reading the saved tracking-button-state flag. When it is true, a
 * bottom sheet asks the user to confirm stopping, with Yes wired to StopTrackingConfirmClick and
 * No to DismissClick; otherwise the presenter is asked to show the lines.
 */
package app.flare.flare.usertracking

import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.Button

import app.flare.flare.R

class TrackingButtonClick internal constructor(val activity: UserTrackingActivity) : View.OnClickListener {

    override fun onClick(view: View) {

        val preferences = activity.getTrackingPreferences()
        // preferences!! throws if the activity gives no preferences; a missing key counts as
        // false.
        if (preferences!!.getBoolean("tracking-button-state", false)) {
            val alertView = activity.layoutInflater.inflate(R.layout.alert_stop_tracking,
                    null)
            val confirmStopDialog = BottomSheetDialog(activity)
            confirmStopDialog.setContentView(alertView)

            val btnYes = alertView.findViewById<Button>(R.id.btnYes)
            val btnNo = alertView.findViewById<Button>(R.id.btnNo)

            // Passing this lets the confirm handler reach the activity through this listener.
            btnYes.setOnClickListener(StopTrackingConfirmClick(this, confirmStopDialog))
            btnNo.setOnClickListener(DismissClick(confirmStopDialog))

            confirmStopDialog.show()
        } else {
            activity.getTrackingPresenter().onLinesRequested()
        }
    }
}
