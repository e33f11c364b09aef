package app.flare.flare.selectedline

import app.flare.flare.Startable
import app.flare.flare.data.models.LiveLine

interface SelectedLinePresenter : Startable {
    fun showLiveLine(liveLine: LiveLine, lineId: String)
    fun showMessage(text: String)
    fun shareLine(phoneNumber: String, lineId: String)
    /**
     * Callers pass a line key or JSON, then the line name, then the language code in these three
     * slots.
     */
    fun showTrackedLine(lineId: String, destination: String, now: String)
    fun showPage(position: Int)
    fun hideOverlay()
    fun showLineTitle(title: String)
    fun clearSelection()
    fun clearMarkers()
    fun showNoGpsLabel()
    fun resetMap()
    fun stopTimers()
}
