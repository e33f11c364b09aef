/*
 * Map screen operations called by the tracking presenter and its listeners: showing, replacing and
 * removing lines, updating, placing and removing buses, and reporting an inactive driver.
 */
package app.flare.flare.usertracking

import app.flare.flare.ResultCallback
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.LineCollection

import com.google.android.gms.maps.model.LatLng

import java.util.ArrayList

interface UserTrackingView : ResultCallback<UserTrackingPresenter> {

    fun initViews()

    fun showLines(lines: ArrayList<LineCollection>)

    fun showLine(line: LineCollection)

    fun showDriverInactive()

    /**
     * Replaces the line drawn at the given position in the list.
     */
    fun showLineAt(line: LineCollection, index: Int)

    fun removeLine(line: LineCollection)

    fun updateBus(bus: Bus)

    fun removeBus(busId: String)

    fun showBusLocation(busLocation: Pair<Bus, LatLng>)

    fun clearLines()
}
