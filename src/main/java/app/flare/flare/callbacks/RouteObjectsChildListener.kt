/*
 * Adapts Firebase child events to OnRouteObjects, one listener method per event. It drops the
 * previousChildName argument that every event except removal carries.
 */
package app.flare.flare.callbacks

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

class RouteObjectsChildListener(private val listener: FlareCallbacks.OnRouteObjects) : ChildEventListener {
    /**
     * Unlike RouteObjectsValueListener, this forwards cancellation to the listener.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        listener.onCancelled(databaseError)
    }

    override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
        listener.onRouteObjectChanged(dataSnapshot)
    }

    override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
        listener.onRouteObjectMoved(dataSnapshot)
    }

    /**
     * Fires once for each child present when the listener is attached, and again for each later
     * addition.
     */
    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
        listener.onRouteObjectAdded(snapshot)
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {
        listener.onRouteObjectRemoved(snapshot)
    }
}
