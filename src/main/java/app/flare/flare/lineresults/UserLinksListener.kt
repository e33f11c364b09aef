/*
 * Passes each onLinkAdded call on to the presenter's view as an addLink call.
 */
package app.flare.flare.lineresults

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.Link

class UserLinksListener(private val presenter: LinesPresenterImpl) : FlareCallbacks.UserLinksCallback {
    override fun onLinkAdded(link: Link) {
        presenter.view.addLink(link)
    }
}
