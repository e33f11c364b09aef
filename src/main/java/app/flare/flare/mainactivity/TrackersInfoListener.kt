/*
 * Passes the tracker counts, username and avatar name from the tracker-info callback unchanged to
 * the main view's showLineInfo.
 */
package app.flare.flare.mainactivity

import app.flare.flare.callbacks.FlareCallbacks

class TrackersInfoListener(private val controller: MainPresenter) : FlareCallbacks.OnGetTrackersInfo {

    override fun onTrackersInfo(numOnMap: Int, numTotal: Int, username: String, avatarName: String) {
        controller.getMainView().showLineInfo(numOnMap, numTotal, username, avatarName)
    }
}
