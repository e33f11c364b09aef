package app.flare.flare.callbacks

import app.flare.flare.data.models.Link
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

class UserLinksChildListener(private val callback: FlareCallbacks.UserLinksCallback) : ChildEventListener {

    override fun onChildRemoved(snapshot: DataSnapshot) {

    }

    /**
     * Each link reaches callback when it is added. A snapshot with no value makes getValue return
     * null, and the !! throws before onLinkAdded.
     */
    override fun onChildAdded(snapshot: DataSnapshot, prevName: String?) {
        val link = snapshot.getValue(Link::class.java)
        callback.onLinkAdded(link!!)
    }

    override fun onChildChanged(snapshot: DataSnapshot, prevName: String?) {
    }

    override fun onChildMoved(snapshot: DataSnapshot, prevName: String?) {
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
