/*
 * Calls onTrackingReset on every value change at the watched location, ignoring the snapshot's
 * contents; cancellation is silently dropped.
 */
package app.flare.flare.callbacks

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class LiveLinesValueListener(private val listener: FlareCallbacks.OnLiveLinesTracking) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        listener.onTrackingReset()
    }

    override fun onCancelled(error: DatabaseError) {}
}
