package app.flare.flare.selectedline

import app.flare.flare.utils.MapOverlayHelper

/**
 * Forwards the id to the shared overlay helper's highlightRoute and holds no activity reference.
 */
internal class HighlightRouteRunnable(private val routeId: String) : Runnable {
    public override fun run() {
        MapOverlayHelper.instance.highlightRoute(routeId)
    }
}
