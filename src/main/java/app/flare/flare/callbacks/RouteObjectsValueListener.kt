/*
 * Maps each value change to onRouteReset without looking at the snapshot.
 */
package app.flare.flare.callbacks

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class RouteObjectsValueListener(private val listener: FlareCallbacks.OnRouteObjects) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        listener.onRouteReset()
    }

    /**
     * Left empty, so a cancelled value listener gives no signal.
     */
    override fun onCancelled(error: DatabaseError) {
    }
}
