/*
 * Lists the operations the selected-line screen requests from its presenter. These cover showing a
 * live or tracked line, subscriptions and phone registration, and clearing the selection, markers,
 * map and timers.
 */
package app.flare.flare.selectedline

import app.flare.flare.Startable
import app.flare.flare.data.models.LiveLine

interface SelectedLinePresenter : Startable {
    fun showLiveLine(liveLine: LiveLine, deviceLang: String)
    fun unsubscribeFromLine(lineKey: String)
    fun registerPhone(phoneNumber: String, lineKey: String)
    fun showTrackedLine(lineId: String, lineName: String, deviceLang: String)
    fun showPage(position: Int)
    fun hideOverlay()
    fun subscribeToLine(lineKey: String)
    fun clearSelection()
    fun clearMarkers()
    fun showNoGpsLabel()
    fun resetMap()
    fun stopTimers()
}
