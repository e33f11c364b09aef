package app.flare.flare.utils

import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.ETAResponse

class BusEtaUpdater(private val owner: BusProjector, private val buses: List<Bus>, private val userPoint: ETAResponse.UserPoint, private val callback: (Bus) -> Unit): Runnable {
    override fun run() {
        // An exception from any bus ends the round; the repost still follows, so the next round runs.
        try {
            for(bus in buses){
                BusProjector.projectBusOn(owner, bus, userPoint, callback)
            }
        }catch (ex: Exception){

        }
        // One repost per round, not one per bus
        owner.busesHandler?.let {
            // Rounds repeat every 2 s while busesHandler is non-null.
            it.postDelayed(this, 2000)
        }
    }
}
