/*
 * Turns any change to the whole value into onTrackingReset, without reading the snapshot.
 */
package app.flare.flare.callbacks

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Resets the bus tracking whenever the value changes
 */
class LiveBusesValueListener(private val listener: FlareCallbacks.OnLiveBusesTracking) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        listener.onTrackingReset()
    }

    /**
     * Cancellation is ignored, so the listener is never told of it.
     */
    override fun onCancelled(error: DatabaseError) {}
}
