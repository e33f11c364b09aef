/*
 * When a new page is selected, clears every marker, route overlay, adapter and timer left by the
 * previous page. It then loads the line that belongs to the chosen page through the presenter.
 * Scroll events are ignored.
 */
package app.flare.flare.selectedline

import android.support.v4.view.ViewPager
import app.flare.flare.utils.MapOverlayHelper

internal class PageChangeListener(private val activity: SelectedLineActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        // All teardown runs before the new line is requested, so markers and timers from the old
        // page cannot draw over the new one.
        activity.presenter.clearMarkers()
        activity.pagerAdapter?.clearAdapters()
        MapOverlayHelper.instance.clearAll()
        MapOverlayHelper.instance.destinationMarker?.remove()
        MapOverlayHelper.instance.originMarker?.remove()
        MapOverlayHelper.instance.userMarker?.remove()
        MapOverlayHelper.instance.labelMarker=null
        MapOverlayHelper.instance.trackingMarker?.remove()
        MapOverlayHelper.instance.clearLabelMarker(null)
        activity.timer?.cancel()
        activity.timer?.purge()
        activity.presenter.stopTimers()
        // The page position serves as both the index and the mode: 0 is the selected line, and any
        // other position is the opposite direction.
        activity.selectedIndex = position
        activity.mode = position
        activity.pagerAdapter?.setNotifyMe(false, "")
        // When there is JSON line data, position 1 loads oppositeLineKey with oppositeLineName and
        // sets that destination as the title. Otherwise the live line at the page index is loaded,
        // and the index must be within liveLines.
        if (activity.lineCollectionJson != null) {
            if (activity.mode == 0) {
                activity.setRefreshing(true)
                activity.presenter.showTrackedLine(activity.lineCollectionJson!!, activity.selectedLineName!!, activity.languageCode!!)
                activity.pagerAdapter?.setTitle(activity.selectedLineName!!, activity.selectedDestination!!)
            } else {
                activity.setRefreshing(true)
                activity.presenter.showTrackedLine(activity.oppositeLineKey!!, activity.oppositeLineName!!, activity.languageCode!!)
                activity.pagerAdapter?.setTitle(activity.oppositeLineName!!, activity.oppositeLineDestination!!)
            }
        } else {
            activity.presenter.showLiveLine(activity.lineCollection!!.liveLines[activity.selectedIndex!!], activity.languageCode!!)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
