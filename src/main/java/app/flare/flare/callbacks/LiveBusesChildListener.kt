/*
 * Adapts Firebase child events to OnLiveBusesTracking, calling one listener method for each kind
 * of event.
 */
package app.flare.flare.callbacks

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

/**
 * Relays each child event to OnLiveBusesTracking with the snapshot only; the previous-sibling key
 * previousChildName is never forwarded.
 */
class LiveBusesChildListener(private val listener: FlareCallbacks.OnLiveBusesTracking) : ChildEventListener {

    /**
     * Cancellation is passed on here, while LiveBusesValueListener ignores its own onCancelled.
     */
    override fun onCancelled(error: DatabaseError) {
        listener.onCancelled(error)
    }

    override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
        listener.onBusChanged(dataSnapshot)
    }

    override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
        listener.onBusMoved(dataSnapshot)
    }

    /**
     * Firebase calls this once for each child already present when the listener is attached, and
     * then once for each new child.
     */
    override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
        listener.onBusAdded(dataSnapshot)
    }

    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
        listener.onBusRemoved(dataSnapshot)
    }
}
