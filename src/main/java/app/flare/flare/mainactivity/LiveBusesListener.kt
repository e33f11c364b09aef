package app.flare.flare.mainactivity

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.Bus
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

internal class LiveBusesListener(private val controller: MainPresenter) : FlareCallbacks.OnLiveBusesTracking {

    override fun onTrackingReset() {
        controller.restartTimer()
    }

    /**
     * An added bus is appended to liveBuses in place of an earlier copy with the same busId. It is
     * also mapped to its lineKey.
     */
    override fun onBusAdded(dataSnapshot: DataSnapshot) {
        dataSnapshot.getValue(Bus::class.java)?.let{
            it.busId = dataSnapshot.key!!
            controller.getLiveBuses().removeAll { bus -> bus.busId == dataSnapshot.key }
            controller.getLiveBuses().add(it)
            controller.busLineMap[it] = it.lineKey
        }
    }

    override fun onBusMoved(dataSnapshot: DataSnapshot) {
    }

    /**
     * A changed bus replaces the first stored bus with the same busId. If none is stored yet, it is
     * ignored.
     */
    override fun onBusChanged(dataSnapshot: DataSnapshot) {
        dataSnapshot.getValue(Bus::class.java)?.let{
            it.busId = dataSnapshot.key!!
            val busAdded = controller.getLiveBuses().filter { bus -> bus.busId == dataSnapshot.key }.toMutableList()
            if (busAdded.isNotEmpty()){
                val index = controller.getLiveBuses().indexOf(busAdded[0])
                controller.getLiveBuses()[index] = it
            }
        }
    }

    override fun onBusRemoved(dataSnapshot: DataSnapshot) {
        //check if this bus was already on the map
        val busRemoved = controller.getLiveBuses().filter { it.busId == dataSnapshot.key }.toMutableList()
        // The view is told to drop the bus only when it was in liveBuses; all copies with this id are
        // removed.
        if (busRemoved.isNotEmpty()){
            controller.getLiveBuses().removeAll(busRemoved)
            controller.getMainView().removeBusMarker(dataSnapshot.key!!)
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
    }

}
