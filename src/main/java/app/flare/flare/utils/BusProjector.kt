package app.flare.flare.utils

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.ETAResponse
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement
import com.mapbox.turf.TurfMisc
import timber.log.Timber
import java.util.ArrayList

/**
 * Runs two independent repeating jobs, each on its own HandlerThread, every 200 ms. One covers a
 * fixed list of buses; the other covers a single bus that setCurrentBus can swap. Both run until
 * stopProjection.
 */
class BusProjector {

    internal var busesHandler: Handler? = null
    private var busesThread: HandlerThread? = null
    internal var projectionHandler: Handler? = null
    private var projectionThread: HandlerThread? = null

    private var busesRunnable: Runnable? = null
    private var projectionRunnable: Runnable? = null

    internal lateinit var currentBus: Bus

    /**
     * Each call quits the thread of the call before and starts a new one, and the first pass runs
     * after 200 ms. Setup errors go to the callback with every other argument null.
     */
    fun projectBuses(buses: List<Bus>,
                     point: ETAResponse.UserPoint? = null,
                     onBusProjection: (Pair<Bus, LatLng>?, ETAResponse.PolylinesItem?, Double?, Exception?) -> Unit) {
        try {
            busesThread?.quit()
            busesThread = HandlerThread("projectBusesHandlerThread")
            busesThread?.start()
            busesHandler = Handler(busesThread?.looper)

            busesRunnable = BusEtaUpdater(this, buses, point, onBusProjection)
            busesHandler?.postDelayed(busesRunnable, 200)
        } catch (e: Exception) {
            onBusProjection(null, null, null, e)
        }
    }

    /**
     * Holds the projector to reach its handler and projectBus. An exception from one bus skips the
     * remaining buses for that pass and is reported once.
     */
    private class BusEtaUpdater(private val projector: BusProjector,
                                private val buses: List<Bus>?,
                                private val point: ETAResponse.UserPoint?,
                                private val onBusProjection: (Pair<Bus, LatLng>?, ETAResponse.PolylinesItem?, Double?, Exception?) -> Unit) : Runnable {

        // The handler it was started on, so a pass still running when the projection restarts
        // does not move onto the new thread.
        private val handler = projector.busesHandler

        override fun run() {
            try {
                buses?.forEach {
                    projector.projectBus(it, point, onBusProjection)
                }
            } catch (e: Exception) {

                onBusProjection(null, null, null, e)
            }
            // Re-posted even after a failed pass, so only stopProjection or a restart ends the loop.
            handler?.postDelayed(this, 200)
        }
    }


    fun startBusProjection(bus: Bus,
                           point: ETAResponse.UserPoint?,
                           onBusProjection: (Pair<Bus, LatLng>?, ETAResponse.PolylinesItem?, Double?, Exception?) -> Unit
    ) {

        try {

            // Must be set before the runnable is posted, because UserEtaUpdater reads this
            // lateinit field on every pass.
            this.currentBus = bus

            projectionThread?.quit()
            projectionThread = HandlerThread("HandlerThread")
            projectionThread?.start()
            projectionHandler = Handler(projectionThread?.looper)

            projectionRunnable = UserEtaUpdater(this, point, onBusProjection)
            projectionHandler?.postDelayed(projectionRunnable, 200)
        } catch (e: Exception) {

            onBusProjection(null, null, null, e)
        }
    }

    fun setCurrentBus(bus: Bus) {
        this.currentBus = bus
    }

    private class UserEtaUpdater(private val projector: BusProjector,
                                 private val point: ETAResponse.UserPoint?,
                                 private val onBusProjection: (Pair<Bus, LatLng>?, ETAResponse.PolylinesItem?, Double?, Exception?) -> Unit) : Runnable {

        private val handler = projector.projectionHandler

        override fun run() {
            try {

                // Read on each pass, so a bus set through setCurrentBus is used from the next pass
                // on.
                projector.projectBus(projector.currentBus, point, onBusProjection)

            } catch (e: Exception) {

                onBusProjection(null, null, null, e)
            }
            handler?.postDelayed(this, 200)
        }
    }

    /**
     * Reports only when a position is found, so a bus at its route end or with nothing left to
     * travel produces no callback. Without a user point, the polyline and distance are null.
     */
    private fun projectBus(bus: Bus,
                           point: ETAResponse.UserPoint?,
                           onBusProjection: (Pair<Bus, LatLng>?, ETAResponse.PolylinesItem?, Double?, Exception?) -> Unit) {

        val route = bus.route

        val linePoints = decodeRoute(route)

        val projectedPos = findBusPosition(bus, linePoints)

        if (projectedPos != null) {

            if (point != null) {
                val polylinesItem = buildPolyline(bus.markerId, projectedPos.toPoint(), linePoints)
                val pointDistance = distanceToPoint(projectedPos.toPoint(), point)

                onBusProjection.invoke(Pair(bus, projectedPos), polylinesItem, pointDistance, null)
            } else {
                onBusProjection.invoke(Pair(bus, projectedPos), null, null, null)
            }
        }
    }

    /**
     * PolyUtil yields LatLng values, which are turned into Turf Points. An empty route is logged
     * and returned as an empty list.
     */
    private fun decodeRoute(route: String): ArrayList<Point> {
        val linePoints = arrayListOf<Point>()

        PolyUtil.decode(route).forEach { latLng -> linePoints.add(latLng.toPoint()) }
        if (linePoints.isEmpty()) {
            Timber.d("Route is empty")
        }
        return linePoints
    }

    private fun findBusPosition(bus: Bus, linePoints: List<Point>): LatLng? {
        // Check the last point of the route. If the coordinates match bus location, return

        if (linePoints.isEmpty()) return null

        // Exact coordinate equality means a bus reported at the final route point is treated as
        // arrived.
        if (bus.location.lat == linePoints.last().latitude() && bus.location.lng == linePoints.last().longitude()) {
            // We're done, don't do any calculations
            return null
        }


        // The bus location is snapped to the nearest point on the route, and the route is cut from
        // there to its end.
        val remainingRoute = TurfMisc.lineSlice(bus.location.toPoint(),
                linePoints.last(), LineString.fromLngLats(linePoints))

        val totalDistance = TurfMeasurement.length(remainingRoute, TurfConstants.UNIT_METERS)

        if (totalDistance == 0.0) {
            // We're done, don't do any calculations
            return null
        }

        // Get how many milliseconds passed since the bus timestamp.
        val passedTime = (System.currentTimeMillis() - bus.timestamp).toDouble()

        // Must be in the same unit as passedTime (milliseconds), since only their ratio is used.
        val durationToEnd = bus.durationToEnd.toDouble()

        // Meters to advance: the remaining length scaled by the elapsed share of durationToEnd.
        // For example, 1000 m left, 30000 ms passed and 120000 ms to end give 250 m.
        val meters = totalDistance * passedTime / durationToEnd

        // Zero when no time has passed since the bus timestamp.
        if (meters == 0.0) {
            // We're done, don't do any calculations
            return null
        }

        // Any exception from along yields null, so the bus gets no callback this pass.
        return try {
            val point = TurfMeasurement.along(remainingRoute, meters, TurfConstants.UNIT_METERS)
            point.toLatLng()

        } catch (e: Exception) {
            null
        }

    }

    /**
     * Returns the route still ahead of the bus, encoded, or null when the projected point equals
     * the last route point.
     */
    private fun buildPolyline(markerId: String, projectedPos: Point, linePoints: List<Point>): ETAResponse.PolylinesItem? {
        // Check if bus is at the end. If it is, return null
        if (projectedPos == linePoints.last()) return null

        val slicedRoute = TurfMisc.lineSlice(projectedPos, linePoints.last(), LineString.fromLngLats(linePoints))
        val coordinates = mutableListOf<LatLng>()
        // Turf coordinates are converted back to LatLng because PolyUtil.encode takes LatLng.
        for (coordinate in slicedRoute.coordinates()) {
            coordinates.add(LatLng(coordinate.latitude(), coordinate.longitude()))
        }
        val encode = PolyUtil.encode(coordinates)
        return ETAResponse.PolylinesItem("#000000",
                encode,
                markerId,
                0.0,
                5)
    }

    /**
     * Straight-line great-circle distance in meters, not distance along the route.
     */
    private fun distanceToPoint(projectedPos: Point, point: ETAResponse.UserPoint): Double {
        return TurfMeasurement.distance(
                projectedPos,
                LatLng(point.lat, point.lng).toPoint(), TurfConstants.UNIT_METERS)
    }

    companion object {
        /**
         * Projects one bus and hands only the bus of a found position to the callback.
         */
        fun projectBusOn(owner: BusProjector, bus: Bus, point: ETAResponse.UserPoint, callback: (Bus) -> Unit) {
            owner.projectBus(bus, point) { busPair, _, _, _ -> busPair?.let { callback(it.first) } }
        }
    }

    /**
     * Stops whichever of the two jobs was started. Callbacks are removed first so no new pass is
     * queued. quitSafely (API 18+) lets already-due messages finish, while quit drops them.
     */
    fun stopProjection() {

        projectionHandler?.removeCallbacks(projectionRunnable)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            projectionThread?.quitSafely()
        } else {
            projectionThread?.quit()
        }

        busesHandler?.removeCallbacks(busesRunnable)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            busesThread?.quitSafely()
        } else {
            busesThread?.quit()
        }

    }

}
