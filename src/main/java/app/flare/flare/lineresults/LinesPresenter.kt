/*
 * Presenter contract: a start from Startable plus a line search around one map coordinate.
 */
package app.flare.flare.lineresults

import app.flare.flare.Startable
import com.google.android.gms.maps.model.LatLng

interface LinesPresenter : Startable {
    fun searchLinesAt(latLng: LatLng)
}
