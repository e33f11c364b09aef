/*
 * Keeps the presenter's line list and the view in step with live line events from the database.
 * Each added or changed snapshot's children are parsed into LiveLine entries tagged with their
 * child key and wrapped in a LineCollection keyed by the snapshot key. Changes and removals find
 * the existing collection by lineId and work on its position in the list.
 */
package app.flare.flare.usertracking

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.LineCollection
import app.flare.flare.data.models.LiveLine

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

import timber.log.Timber

internal class LiveLinesListener(private val presenter: UserTrackingPresenterImpl) : FlareCallbacks.OnLiveLinesTracking {

    /**
     * On reset the view's lines are cleared, then redrawn from the presenter's list if it holds
     * any.
     */
    override fun onTrackingReset() {
        presenter.view.clearLines()
        if (presenter.getLines().isNotEmpty()) presenter.view.showLines(presenter.getLines())
        else Timber.d("lines is not ready")
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }

    override fun onLineChanged(dataSnapshot: DataSnapshot) {
        val localLines = presenter.getLines()
        val match = localLines.filter { it.lineId == dataSnapshot.key }
        // match[0] throws if no local line has this key, so a change can only be handled after
        // that line was added.
        val index = localLines.indexOf(match[0])
        val liveLines = ArrayList<LiveLine>()
        for (liveLineSnapshot in dataSnapshot.children) {
            val liveLine = liveLineSnapshot.getValue(LiveLine::class.java)
            liveLine!!.lineId = liveLineSnapshot.key!!
            liveLines.add(liveLine)
        }

        val lineCollection = LineCollection(liveLines, dataSnapshot.key!!)

        // The view redraws the line at the same position that the list entry is then swapped into.
        presenter.view.showLineAt(lineCollection, index)
        localLines.removeAt(index)
        localLines.add(index, lineCollection)
    }

    override fun onLineAdded(dataSnapshot: DataSnapshot) {

        val liveLines = ArrayList<LiveLine>()
        val lineCollection = LineCollection()
        for (liveLineSnapshot in dataSnapshot.children) {
            val liveLine = liveLineSnapshot.getValue(LiveLine::class.java)
            liveLine!!.lineId = liveLineSnapshot.key!!
            liveLines.add(liveLine)
        }

        lineCollection.liveLines = liveLines
        lineCollection.lineId = dataSnapshot.key!!
        presenter.getLines().add(lineCollection)
        // Indexed by the first live line's name, so a line with no children throws here, and a
        // later line with the same name replaces the earlier entry.
        presenter.getLinesByName().put(lineCollection.liveLines[0].name, lineCollection)
        presenter.view.showLine(lineCollection)
    }

    override fun onLineMoved(dataSnapshot: DataSnapshot) {

    }

    override fun onLineRemoved(dataSnapshot: DataSnapshot) {
        val localLines = presenter.getLines()
        val match = localLines.filter { it.lineId == dataSnapshot.key }
        val index = localLines.indexOf(match[0])
        presenter.view.removeLine(match[0])
        localLines.removeAt(index)
    }
}
