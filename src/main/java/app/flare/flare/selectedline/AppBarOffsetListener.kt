/*
 * Shifts the activity's map fragment view vertically by half of the app bar's offset as the bar
 * collapses or expands, and logs the map zoom, the offset and the bar height.
 */
package app.flare.flare.selectedline

import android.support.design.widget.AppBarLayout
import timber.log.Timber

internal class AppBarOffsetListener(private val activity: SelectedLineActivity) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // The fragment's view is null until it has been created, so no translation happens then,
        // but the offset and height are still logged.
        if (activity.mapFragment!!.view != null) {
            activity.mapFragment!!.view!!.translationY = -verticalOffset * 0.5f
            activity.mapFragment!!.view!!.translationY = verticalOffset * 0.5f
            Timber.d(" ZoomLevel " + activity.googleMap?.cameraPosition?.zoom)
        }
        Timber.d(" Offset $verticalOffset")
        Timber.d(" Height " + appBarLayout?.height + " ")
    }
}
