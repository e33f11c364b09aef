package app.flare.flare.mainactivity

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.LineCollection
import app.flare.flare.data.models.LiveLine
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import java.util.ArrayList

/**
 * Each callback rewrites the shared MainPresenter.liveLineCollections in place; entries are matched
 * by lineId against the snapshot key.
 */
class LiveLinesListener(private val controller: MainPresenter) : FlareCallbacks.OnLiveLinesTracking {

    override fun onTrackingReset() {
        // A reset reloads the route objects through the presenter.
        controller.loadRouteObjects()
    }

    override fun onCancelled(databaseError: DatabaseError) {
    }

    override fun onLineMoved(dataSnapshot: DataSnapshot) {
    }

    override fun onLineChanged(dataSnapshot: DataSnapshot) {
        // Requires an entry with this key to exist already; with none, lineCollectionFiltered[0]
        // throws.
        val lineCollectionFiltered = MainPresenter.liveLineCollections.filter { it.lineId == dataSnapshot.key }.toList()
        val index = MainPresenter.liveLineCollections.indexOf(lineCollectionFiltered[0])
        val tempList: ArrayList<LiveLine> = ArrayList()
        for (child in dataSnapshot.children) {
            val liveLine = child.getValue(LiveLine::class.java)
            liveLine!!.lineId = child.key!!
            tempList.add(liveLine)
        }
        val lineCollection = LineCollection(tempList, dataSnapshot.key!!)
        // Removing and re-inserting at the same index keeps the list order; only the first entry
        // with the key is replaced.
        MainPresenter.liveLineCollections.removeAt(index)
        MainPresenter.liveLineCollections.add(index, lineCollection)
    }

    override fun onLineAdded(dataSnapshot: DataSnapshot) {
        // Appends a new collection built from the snapshot's children, in place of any earlier
        // one with the same key.
        MainPresenter.liveLineCollections.removeAll { it.lineId == dataSnapshot.key }
        val tempList: ArrayList<LiveLine> = ArrayList()
        val lineCollection = LineCollection()
        for (child in dataSnapshot.children) {
            val liveLine = child.getValue(LiveLine::class.java)
            // Each LiveLine takes its lineId from its child key.
            liveLine!!.lineId = child.key!!
            tempList.add(liveLine)
        }
        lineCollection.liveLines = tempList
        lineCollection.lineId = dataSnapshot.key!!
        MainPresenter.liveLineCollections.add(lineCollection)
    }

    override fun onLineRemoved(dataSnapshot: DataSnapshot) {
        // Drops every entry with this key; with none left (a second listener), nothing happens.
        MainPresenter.liveLineCollections.removeAll { it.lineId == dataSnapshot.key }
    }
}
