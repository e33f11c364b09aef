package app.flare.flare.mainactivity

import app.flare.flare.locationutils.TrackingManager

/**
 * Submit callback for location notifications
 */
internal class LocationSubmitCallback(private val owner: SubmitClickListener)
    : TrackingManager.SubmitCallback {
    override fun onSubmit() {
        // The profile card is loaded again with the submitted name and avatar.
        owner.activity.presenter.loadTrackers()
    }

}
