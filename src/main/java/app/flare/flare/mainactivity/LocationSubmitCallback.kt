package app.flare.flare.mainactivity

import app.flare.flare.locationutils.TrackingManager

/**
 * Submit callback for location notifications
 */
internal class LocationSubmitCallback(private val owner: SubmitClickListener)
    : TrackingManager.SubmitCallback {
    override fun onSubmit() {
        // presenter.submit() runs only after the dialog reports a submit.
        owner.activity.presenter.submit()
    }

}
