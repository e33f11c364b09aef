/*
 * Decides whether a live bus stays on the map by comparing its route with the user's current
 * location. checkBusProximity decodes the bus's encoded polyline route into points and finds the
 * route point nearest to TrackingRepository.location. It asks the presenter's view to draw the
 * route when that point is closer than busProximityThreshold, and otherwise to remove the bus
 * marker.
 */
package app.flare.flare.mainactivity

import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.ETAResponse
import app.flare.flare.utils.toPoint
import com.mapbox.geojson.Point
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.mapbox.turf.TurfClassification
import com.mapbox.turf.TurfMeasurement
import timber.log.Timber

internal class BusProximityCallback(private val controller: MainPresenter) {
    fun checkBusProximity(busPair : Pair<Bus, LatLng>?, response : ETAResponse.PolylinesItem?, distance : Double?, exception : Exception?){
        // A non-null exception is only logged, and a busPair passed with it is still processed.
        if (exception != null) Timber.w(exception)
        if (busPair != null) {
            //convert route to points and calculate the closest line point to the user
            val points: MutableList<Point> = arrayListOf()
            val ptsList: List<LatLng> = PolyUtil.decode(busPair.first.route)
            for (point in ptsList) {
                points.add(point.toPoint())
            }
            // With no known location, the view is neither asked to draw nor to remove anything.
            if (TrackingRepository.location != null) {
                val closePoint: Point = TurfClassification.nearestPoint(TrackingRepository.location!!.toPoint(), points)
                // TurfMeasurement.distance defaults to kilometres, so busProximityThreshold is
                // compared in those units.
                if (TurfMeasurement.distance(TrackingRepository.location!!.toPoint(), closePoint) < controller.busProximityThreshold) {
                    controller.getMainView().drawBusRoute(busPair)
                } else {
                    //remove bus from map because its route is too far from the user
                    controller.getMainView().removeBusMarker(busPair.first.busId!!)
                }
            }
        }
    }
}
