/*
 * Receives the coordinates resolved for a chosen place and builds a HistoryPlace from them, the
 * stored place id and the address. It then stores the place in the shared reference, saves it
 * through TrackingRepository and starts a line search at that point.
 */
package app.flare.flare.lineresults

import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.HistoryPlace
import com.google.android.gms.maps.model.LatLng
import kotlin.jvm.internal.Ref

internal class PlaceSelectionFunction(

        private val activity: LinesResultActivity,
        private val resultHolder: Ref.ObjectRef<HistoryPlace>,
        private val placeId: String,
        private val placeAddress: String): Function1<LatLng, Unit> {

    override fun invoke(latLng: LatLng) {
        onLocationPicked(latLng)
    }

    private fun onLocationPicked(latLng: LatLng) {
        // Writing into the shared ObjectRef means anyone holding the same reference sees the
        // latest pick.
        resultHolder.element = HistoryPlace(
                null,
                placeId,
                latLng.latitude,
                latLng.longitude,
                placeAddress)
        TrackingRepository.instance.savePlace(activity, resultHolder.element)
        activity.mPresenter.searchLinesAt(latLng)
    }
}
