package app.flare.flare.selectedline

import app.flare.flare.ResultCallback
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.BusTracker
import app.flare.flare.data.models.ETAResponse
import com.google.android.gms.maps.model.LatLng

/**
 * Screen-side callbacks for the selected line. It is also a ResultCallback whose type argument is
 * a nullable SelectedLinePresenter.
 */
interface SelectedLineView : ResultCallback<SelectedLinePresenter?> {
    fun showEmptyState()
    fun setProgress(selectedLineSearchTimerProgress: Int, selectedLineSearchTimerTrigger: Int)
    fun showBusToUser(bus: Bus, point: ETAResponse.UserPoint)
    fun showInstructions(instructions: ETAResponse.Instructions)
    fun drawPolyline(polylinesItem: ETAResponse.PolylinesItem)
    fun showStop(stop: ETAResponse.Stop)
    fun highlightRoute(markerId: String)
    fun showUserPoint(userPoint: ETAResponse.UserPoint)
    /**
     * Takes the same PolylinesItem type that drawPolyline receives. The route kept for the item's
     * type takes its points, or is drawn when there is none yet.
     */
    fun updateRoute(selectedPolyline: ETAResponse.PolylinesItem)
    fun showEtaText(eta: String, index: Int)
    /**
     * Pairs a bus with the position its marker should take, as MapPairRunnable hands to
     * updateBusMarker.
     */
    fun showBusLocation(bus: Pair<Bus, LatLng>)
    fun setLoading(loading: Boolean)
    fun showTrackers(tracker: List<BusTracker>)
    fun showLocations(locations: List<Bus.LocationDouble>)
    fun showStops(stops: List<ETAResponse.BusStop>)
    fun showBuses(buses: List<Bus>)
    fun setRefreshing(refreshing: Boolean)
    fun showError(error: String)
    fun setNotifyMeVisible(visible: Boolean)
    fun setNotLaunchedVisible(visible: Boolean)
    fun setFabVisible(visible: Boolean)
    fun setButtonEnabled(visible: Boolean)
    fun setTrackingEnabled(enabled: Boolean)
    fun refresh()
    fun clearMap()
}
