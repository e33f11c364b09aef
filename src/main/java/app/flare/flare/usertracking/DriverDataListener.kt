/*
 * Receives driver data for the presenter and tells the view when the driver is inactive; an active
 * driver triggers nothing.
 */
package app.flare.flare.usertracking

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.Driver

class DriverDataListener(private val presenter: UserTrackingPresenterImpl) : FlareCallbacks.OnDriverData {

    override fun onDriverReceived(driver: Driver) {
        if (!driver.isActive) {
            presenter.view.showDriverInactive()
        }
    }
}
