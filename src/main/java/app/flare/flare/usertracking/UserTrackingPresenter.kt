package app.flare.flare.usertracking

import app.flare.flare.Startable
import app.flare.flare.data.models.LineCollection

/**
 * Presenter for the user tracking map; setUp wires the views and database subscriptions.
 */
interface UserTrackingPresenter : Startable {

    fun setUp()

    fun selectLine(line: LineCollection)

    fun onLinesRequested()

    fun lineAt(index: Int): LineCollection

}
