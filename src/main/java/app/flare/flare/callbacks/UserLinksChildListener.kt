package app.flare.flare.callbacks

import app.flare.flare.data.models.Link
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

class UserLinksChildListener(private val callback: FlareCallbacks.UserLinksCallback) : ChildEventListener {

    override fun onChildRemoved(snapshot: DataSnapshot) {

    }

    /**
     * Only b reaches callback. A snapshot with no value makes getValue return null, and the !!
     * throws before onLinkAdded.
     */
    override fun b(snapshot: DataSnapshot, prevName: String?) {
        val link = snapshot.getValue(Link::class.java)
        callback.onLinkAdded(link!!)
    }

    override fun a(snapshot: DataSnapshot, prevName: String?) {
    }

    override fun c(snapshot: DataSnapshot, prevName: String?) {
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
