package app.flare.flare.selectedline

import app.flare.flare.utils.MapOverlayHelper

/**
 * Forwards the text to the shared overlay helper's highlightRoute and holds no activity reference.
 */
internal class ShowMessageRunnable(private val text: String) : Runnable {
    public override fun run() {
        MapOverlayHelper.instance.highlightRoute(text)
    }
}
