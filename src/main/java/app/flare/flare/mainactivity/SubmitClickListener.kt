/*
 * On click, opens TrackingManager's name and avatar dialog. After submission,
 * LocationSubmitCallback reloads the presenter's trackers.
 */
package app.flare.flare.mainactivity

import android.support.v4.app.FragmentActivity
import android.view.View
import app.flare.flare.locationutils.TrackingManager

/**
 * Click listener to start the submit process
 */
internal class SubmitClickListener(val activity: MainActivity)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // The activity is a public val so that LocationSubmitCallback can reach its presenter.
        TrackingManager().showNameAvatarDialog(activity as FragmentActivity,
                LocationSubmitCallback(this))
    }
}
