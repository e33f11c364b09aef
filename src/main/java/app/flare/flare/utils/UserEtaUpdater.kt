/*
 * Every 10 seconds, projects the owner's current bus onto the user's point, reposting itself on
 * owner.projectionHandler; a null handler ends the loop.
 */
package app.flare.flare.utils

import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.ETAResponse

class UserEtaUpdater(private val owner: BusProjector, private val userPoint: ETAResponse.UserPoint, private val callback: (Bus) -> Unit): Runnable {
    override fun run() {

        // There is no try here, so an exception from projectBusOn propagates before the repost and
        // the loop stops.
        BusProjector.projectBusOn(owner, owner.currentBus, userPoint, callback)
        owner.projectionHandler?.let {
            it.postDelayed(this, 10000)
        }

    }
}
