package app.flare.flare.usertracking

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.Bus

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

internal class LiveBusesListener(private val presenter: UserTrackingPresenterImpl) : FlareCallbacks.OnLiveBusesTracking {

    override fun onTrackingReset() {}

    override fun onCancelled(databaseError: DatabaseError) {

    }

    override fun onBusAdded(dataSnapshot: DataSnapshot) {

        // A snapshot that cannot be mapped to a Bus is skipped.
        val bus = dataSnapshot.getValue(Bus::class.java) ?: return
        bus.busId = dataSnapshot.key!!
        // Replaces a bus already in the list with the same key; an unknown bus goes through
        // onBusChanged.
        val match = presenter.buses.filter { it.busId == dataSnapshot.key }
        if (match.isNotEmpty()) {
            val index = presenter.buses.indexOf(match[0])
            presenter.buses[index] = bus
        } else onBusChanged(dataSnapshot)
    }

    override fun onBusChanged(dataSnapshot: DataSnapshot) {
        val bus = dataSnapshot.getValue(Bus::class.java) ?: return
        bus.busId = dataSnapshot.key!!
        // Replaces any earlier copy, appends the bus and indexes it by lineKey; a later bus with
        // the same lineKey overwrites the earlier one.
        presenter.buses.removeAll { it.busId == bus.busId }
        presenter.buses.add(bus)
        presenter.getBusesByLine().put(bus.lineKey, bus)
        presenter.drawRoute(presenter.getSelectedLines())
    }


    override fun onBusMoved(dataSnapshot: DataSnapshot) {

    }

    override fun onBusRemoved(dataSnapshot: DataSnapshot) {
        val buses = presenter.buses
        // Unknown keys are ignored. Every entry with the key is removed before the markers and the
        // route refresh.
        val match = buses.filter { it.busId == dataSnapshot.key }
        if (match.isNotEmpty()) {
            buses.removeAll(match)
            presenter.getBusesByLine().values.removeAll(match)
            presenter.view.removeBus(dataSnapshot.key!!)
            presenter.drawRoute(presenter.getSelectedLines())
        }
    }
}
