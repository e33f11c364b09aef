/*
 * Adapts Firebase child events to OnLiveLinesTracking, calling one listener method for each kind
 * of event.
 */
package app.flare.flare.callbacks

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

/**
 * Relays child events to OnLiveLinesTracking and drops previousChildName.
 */
class LiveLinesChildListener(private val listener: FlareCallbacks.OnLiveLinesTracking) : ChildEventListener {

    /**
     * Cancellation reaches the listener here, while LiveLinesValueListener drops its own.
     */
    override fun onCancelled(error: DatabaseError) {
        listener.onCancelled(error)
    }

    override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
        listener.onLineChanged(dataSnapshot)
    }

    /**
     * Firebase reports a move when a child's position in the query ordering changes.
     */
    override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
        listener.onLineMoved(dataSnapshot)
    }

    /**
     * Runs once for each child that exists when the listener is first attached, then for each
     * child added later.
     */
    override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
        listener.onLineAdded(dataSnapshot)
    }

    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
        listener.onLineRemoved(dataSnapshot)
    }
}
