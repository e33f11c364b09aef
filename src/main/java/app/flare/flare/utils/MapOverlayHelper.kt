/*
 * Holds all overlay state for one GoogleMap in a process-wide object: bus markers keyed by
 * Bus.markerId, route polylines keyed by polyline type, label markers, and the user, tracking and
 * current-location markers. Callers push fresh data through drawRoute or updateRoute and
 * updateBusMarker. A bus seen for the first time gets its icon loaded by Glide into
 * BusMarkerTarget, and the user flag goes into MarkerIconTarget. clearMap hides markers and routes
 * so they can be reused, while clearAll removes them so the next draws build new objects.
 * Handler() binds to the calling thread's Looper, so rotation and move calls must come from a
 * thread that has one, such as the main thread.
 */
package app.flare.flare.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import app.flare.flare.R
import app.flare.flare.data.models.AnimatingCircle
import app.flare.flare.data.models.AnimatingMarker
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.ETAResponse

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mapbox.geojson.Point as RoutePoint
import timber.log.Timber

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object MapOverlayHelper {

    /**
     * Returns the object itself, so callers can reach the singleton through an instance property.
     */
    val instance: MapOverlayHelper get() = this
    /**
     * Dotted route drawn in power-save mode. While it is non-null, drawRouteLine draws nothing,
     * and only clearAll resets it.
     */
    private var powerSaveRoute: Polyline? = null
    @JvmField
    var currentLocationOptions: MarkerOptions? = null
    var trackingMarker: Marker? = null
    var userMarker: Marker? = null
    var originMarker: Marker? = null
        private set
    var destinationMarker: Marker? = null
        private set
    var stopMarker: Marker? = null
    var labelMarker: Marker? = null
    /**
     * Markers added by addLabelMarker. A titled label adds two markers here: the icon and its
     * info-window bitmap.
     */
    private val labelMarkers = ArrayList<Marker>()

    private val routeColors = arrayOf("#3262C5", "#4CAF50", "#5E35B1", "#D32F2F", "#4CAF50", "#C0CA33")

    /**
     * One polyline per PolylinesItem.type. Later data for the same type replaces the points of the
     * existing polyline instead of adding a new one.
     */
    private var trackingRoutes = HashMap<String, Polyline>()

    val busMarkers = HashMap<String, AnimatingMarker>()
    // Buses whose icon is loading: the projection asks every 200 ms, one load (one marker) is enough.
    internal val loadingBusMarkers = HashSet<String>()
    private val busIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_icon)

    /**
     * Used by showUserMarker as a record of buses whose flag icon was already requested. clearMap
     * empties it so the flag can be requested again.
     */
    val busesById = HashMap<String, Bus>()

    private val animatingCircles = HashMap<String, AnimatingCircle>()

    /**
     * An empty encoded string decodes to an empty list, which is logged and returned rather than
     * treated as an error.
     */
    internal fun decodeRoute(route: String): ArrayList<RoutePoint> {
        val poly = ArrayList<RoutePoint>()
        PolyUtil.decode(route).forEach { poly.add(it.toPoint()) }
        if (poly.isEmpty()) Timber.d("Route is empty")
        return poly
    }

    /**
     * Unlike clearMap, this empties busMarkers and trackingRoutes and clears the shared route
     * drawer and power-save line, so the next draws build fresh objects. busesById and userMarker
     * are left as they are.
     */
    fun clearAll() {
        busMarkers.forEach { entry ->
            entry.value.marker.remove()
            entry.value.vehicleNumber?.remove()
        }
        busMarkers.clear()
        // Clearing this lets the next updateBusMarker call start a fresh icon load for every bus.
        loadingBusMarkers.clear()
        trackingRoutes.forEach { entry ->
            entry.value.remove()
        }

        labelMarkers.forEach {
            it.remove()
        }

        labelMarkers.clear()
        RouteDrawer.getInstance().clearRoute()
        powerSaveRoute?.remove()
        // drawRouteLine draws only when RouteDrawer has no route and this is null, so both resets
        // are needed before a new route line can appear.
        powerSaveRoute = null
        trackingRoutes.clear()
        trackingMarker?.remove()
        trackingMarker = null
    }

    /**
     * Hides bus markers and routes but keeps them in busMarkers and trackingRoutes, so
     * updateBusMarker, drawRoute and highlightRoute can show them again. The user marker is
     * removed and busesById is cleared, so showUserMarker loads the flag again.
     */
    fun clearMap() {
        userMarker?.remove()
        userMarker = null
        busesById.clear()
        busMarkers.forEach { entry ->
            entry.value.marker.isVisible = false
            entry.value.vehicleNumber?.isVisible = false
        }

        trackingRoutes.forEach { entry ->
            entry.value.isVisible = false
        }

        labelMarkers.forEach {
            it.remove()
        }

        labelMarkers.clear()
    }

    /**
     * Removes the given marker and every label marker.
     */
    fun clearLabelMarker(marker: Marker?) {
        marker?.remove()
        labelMarkers.forEach { it.remove() }
        labelMarkers.clear()
    }

    /**
     * Renders the info-window layout to a bitmap. It measures with UNSPECIFIED so the view takes
     * its natural size, lays it out at that size, and returns the drawing cache. Without measure
     * and layout, the view would have zero size and give no bitmap.
     */
    private fun createInfoWindowIcon(
        activity: Activity,
        title: String,
        snippit: String,
        hideSnipit: Boolean
    ): Bitmap {
        val markerLayout = activity.layoutInflater.inflate(R.layout.custom_info_window, null, false) as FrameLayout
        val markerTitle = markerLayout.findViewById<TextView>(R.id.vtTitle)
        markerTitle.text = title
        val markerSnippet = markerLayout.findViewById<TextView>(R.id.tvSnippit)
        markerSnippet.text = snippit

        if (hideSnipit) {
            markerSnippet.visibility = View.GONE
        }
        markerLayout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        markerLayout.layout(
            0, 0, markerLayout.measuredWidth, markerLayout.measuredHeight
        )

        markerLayout.isDrawingCacheEnabled = true
        markerLayout.buildDrawingCache()

        return markerLayout.drawingCache
    }

    /**
     * Initial great-circle bearing in degrees from lastPos to currentPos; 3.14159
     * approximates pi. A move due east along the equator gives 90.
     */
    internal fun computeBearing(lastPos: LatLng, currentPos: LatLng): Double {
        val lat1 = lastPos.latitude * 3.14159 / 180
        val lat2 = currentPos.latitude * 3.14159 / 180
        val lon1 = lastPos.longitude * 3.14159 / 180
        val lon2 = currentPos.longitude * 3.14159 / 180

        // Compute the angle.
        val angle = atan2(sin(lon2 - lon1) * cos(lat2), cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(lon2 - lon1))

        // atan2 gives -180 to 180 degrees, and adding 360 then taking the remainder maps this to 0
        // to 360. For example, -90 (due west) becomes 270. Identical positions give atan2(0, 0) =
        // 0, so the bearing is 0.
        return (Math.toDegrees(angle) + 360) % 360
    }

    fun addLabelMarker(mMap: GoogleMap, title: String, location: LatLng,
        icon: Int, context: Activity
    ) {
        // With no title, only the icon marker is added, drawn above routes at zIndex 3. With a
        // title, the icon marker gets the title, and a second marker shows the info-window bitmap
        // anchored at v = 1.5, which lifts it above the point by half its own height.
        if (title == "") {
            labelMarkers.add(
                mMap.addMarker(MarkerOptions()
                    .position(location)
                    .icon(BitmapDescriptorFactory.fromResource(icon))
                    .anchor(0.5f, 0.5f))
                    .apply { zIndex = 3f })
        }
        else {
            labelMarkers.add(
                mMap.addMarker(MarkerOptions()
                    .position(location)
                    .title(title)
                    .icon(BitmapDescriptorFactory.fromResource(icon))
                    .anchor(0.5f, 0.5f)))
            labelMarkers.add(mMap.addMarker(
                MarkerOptions().position(location).icon(
                    BitmapDescriptorFactory.fromBitmap(
                        createInfoWindowIcon(context, title, "", true)))
                    .anchor(.5f, 1.5f)))
        }
    }

    fun moveCameraToBounds(mMap: GoogleMap?, mapPoints: List<LatLng>?, context: Context, margin: Int) {
        if (mMap != null && mapPoints != null && mapPoints.isNotEmpty()) {
            val builder = LatLngBounds.Builder()

            for (mm in mapPoints) {
                builder.include(mm)
            }

            val bounds = builder.build()
            // The padding is the margin divided by 1.8 and truncated. A margin of 180 gives 100
            // px.
            val padding = (margin / 1.8).toInt() // offset from edges of the map in pixels

            // newLatLngBounds with padding throws if the map has not been laid out yet. The
            // exception is caught and printed, so the camera simply does not move.
            try {
                val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)
                mMap.animateCamera(cu, 300, null)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("Range")
    fun drawRoute(routePoints: ETAResponse.PolylinesItem, mMap: GoogleMap, context: Context) {
        // Colour and stroke are applied only when the polyline is created. Later calls for the
        // same type change its points and visibility but keep the first colour and width.
        if (!trackingRoutes.containsKey(routePoints.type)) {
            trackingRoutes[routePoints.type] = mMap.addPolyline(
                PolylineOptions().addAll(PolyUtil.decode(routePoints.geometry)).color(
                    Color.parseColor(routePoints.color)).width(routePoints.stroke.toFloat()).zIndex(2f)
            )
        }
        else {
            trackingRoutes[routePoints.type]!!.isVisible = true
            trackingRoutes[routePoints.type]!!.points = PolyUtil.decode(routePoints.geometry)
        }
    }

    @SuppressLint("Range")
    fun updateRoute(routePoints: ETAResponse.PolylinesItem, mMap: GoogleMap) {
        // Works like drawRoute, except that an existing polyline keeps its current visibility, so
        // a route hidden by hideRoutes or clearMap stays hidden while it updates.
        if (trackingRoutes.containsKey(routePoints.type)) {
            trackingRoutes[routePoints.type]!!.points = PolyUtil.decode(routePoints.geometry)
        } else {
            trackingRoutes[routePoints.type] = mMap.addPolyline(
                PolylineOptions().addAll(PolyUtil.decode(routePoints.geometry)).color(
                    Color.parseColor(routePoints.color)).width(routePoints.stroke.toFloat()).zIndex(2f)
            )
        }
    }

    /**
     * Only shows a polyline that already exists. An unknown routeId is ignored.
     */
    fun highlightRoute(routeId: String) {
        if (trackingRoutes.containsKey(routeId)) {
            trackingRoutes[routeId]!!.isVisible = true
        }
    }

    fun updateBusMarker(mMap: GoogleMap, bus: Pair<Bus, LatLng>, activity: FragmentActivity) {

        // For a known marker, an invisible bus is left as it is, not hidden. A visible bus is
        // shown, rotated toward its new position and moved.
        if (busMarkers.containsKey(bus.first.markerId)) {
            val pos = bus.second
            if (bus.first.isVisible) {
                busMarkers[bus.first.markerId]!!.marker.isVisible = true
                val lastPos = busMarkers[bus.first.markerId]!!.marker.position
                val rotateBy = computeBearing(lastPos, pos)
                // The bearing is computed from the marker's old position before moveMarker
                // overwrites it. An unchanged position is not rotated, which keeps the marker from
                // turning to 0 degrees.
                if (lastPos != pos) rotateMarker(busMarkers[bus.first.markerId]!!, rotateBy.toFloat())
                moveMarker(mMap, pos, busMarkers[bus.first.markerId]!!)
                // Only buses that are not real-time get their vehicle-number label shown again.
                if (!bus.first.isRealTime) {
                    busMarkers[bus.first.markerId]!!.vehicleNumber?.isVisible = true
                }
            }
        } else {
            val pos = bus.second
            try {
                // HashSet.add returns false for an id that is already loading, so repeated calls
                // for the same new bus start only one Glide request. Exceptions from the load
                // setup are swallowed, and no marker appears.
                if (bus.first.isVisible && loadingBusMarkers.add(bus.first.markerId)) {
                    val pair = LayoutUtils.getMarkerIconSize(activity)

                    Glide.with(activity)
                        .asBitmap()
                        .load(bus.first.icon)
                        .into(BusMarkerTarget(mMap, pos , bus, pair, pair.first, pair.second))
                }
            }
            catch (e: Exception) {}
        }
    }

    /**
     * Only one rotation runs per marker. While isRotating is set, later calls return at once and
     * their bearing is dropped. Otherwise it posts MarkerRotationRunnable with the start time, a
     * linear interpolator, a 10000 ms duration, the target rotation and the current rotation.
     */
    internal fun rotateMarker(
        marker: AnimatingMarker,
        toRotation: Float
    ) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()

        val rotStart = marker.marker.rotation
        if (marker.isRotating) return
        marker.isRotating = true

        val interpolator = LinearInterpolator()

        handler.post(
            MarkerRotationRunnable(
                start,
                interpolator, 10000L, toRotation, rotStart, marker, handler
            )
        )
    }

    /**
     * Moves the marker and its vehicle-number label straight to the new position without
     * animation, then posts MarkerStopRunnable 10 s later. While isMoving is set, calls return
     * without moving the marker.
     */
    private fun moveMarker(
        mMap: GoogleMap,
        toPosition: LatLng,
        marker: AnimatingMarker
    ) {
        val handler = Handler()
        if (marker.isMoving) return
        marker.isMoving = true
        marker.marker.position = toPosition
        marker.vehicleNumber?.position = toPosition
        handler.postDelayed(MarkerStopRunnable(marker), 10000L)
    }

    /**
     * Does nothing while RouteDrawer or the power-save line already holds a route.
     * isPowerSaveMode exists only from Lollipop onward, so older devices always use RouteDrawer.
     */
    fun drawRouteLine(mMap: GoogleMap, mapList: List<LatLng>, context: Context) {
        if (!RouteDrawer.getInstance().hasRoute() && powerSaveRoute == null) {
            val powerMgr = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (powerMgr.isPowerSaveMode) {
                    // The power-save line is a fixed-colour, 8 px dotted polyline with 10 px gaps,
                    // used in place of RouteDrawer.
                    val route = PolylineOptions().addAll(mapList).color(
                        Color.parseColor("#3262C5")).width(8f)
                    val spaceOptions = mutableListOf<PatternItem>(
                        Dot(),
                        Gap(10F)
                    )
                    route.pattern(spaceOptions)
                    powerSaveRoute = mMap.addPolyline(route)
                } else {
                    RouteDrawer.getInstance().showRoute(mMap, mapList)
                }
            } else {
                RouteDrawer.getInstance().showRoute(mMap, mapList)
            }
        }
    }

    /**
     * Hidden routes keep their polylines, so drawRoute or highlightRoute can show them again.
     */
    fun hideRoutes() {
        trackingRoutes.forEach { entry ->
            entry.value.isVisible = false
        }
    }

    fun hideBusMarkers() {
        // Ids are collected first and removed after the loop, because removing from a HashMap
        // while iterating it with forEach throws ConcurrentModificationException.
        val hiddenIds = mutableListOf<String>()
        busMarkers.forEach { entry ->
            hiddenIds.add(entry.key)
            entry.value.marker.remove()
            entry.value.vehicleNumber?.remove()
        }
        hiddenIds.forEach {
            busMarkers.remove(it)
        }
    }

    fun showCurrentLocation(mMap: GoogleMap, toLatLng: LatLng) {
        // Only the first call adds a marker. Later calls, even with a new position, do nothing,
        // and the added Marker is not stored.
        if (currentLocationOptions == null) {
            currentLocationOptions = MarkerOptions().position(toLatLng).icon(
                BitmapDescriptorFactory.fromResource(R.drawable.current_location)).anchor(0.5f, 0.5f)
            val marker = mMap.addMarker(currentLocationOptions)
            marker!!.zIndex = 3.0f
        }
    }

    /**
     * Same measure, layout and drawing-cache steps as createInfoWindowIcon, but with the
     * prediction-label layout and only a snippet text.
     */
    internal fun createPredictionLabel(activity: Activity, snipit: String): Bitmap {
        val makerLayout = activity.layoutInflater.inflate(R.layout.on_prediction_label, null, false) as FrameLayout
        val markerSnippet = makerLayout.findViewById<TextView>(R.id.tvSnippit)
        markerSnippet.text = snipit
        makerLayout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        makerLayout.layout(0, 0, makerLayout.measuredWidth, makerLayout.measuredHeight)

        makerLayout.isDrawingCacheEnabled = true
        makerLayout.buildDrawingCache()

        return makerLayout.drawingCache
    }

    /**
     * The first call for a markerId records the bus and loads the flag icon at the user point.
     * Later calls ignore the location: they show userMarker and replace its icon with a prediction
     * label. That label uses messageOnPointRange when the remote-config flag rangedETA is true,
     * otherwise messageOnPoint. If userMarker is still null, for example before the load has set
     * it, those calls do nothing.
     */
    fun showUserMarker(mMap: GoogleMap, bus: Bus, userPoint: ETAResponse.UserPoint, activity: FragmentActivity) {
        val location = LatLng(userPoint.lat, userPoint.lng)
        if (!busesById.containsKey(bus.markerId)) {
            busesById[bus.markerId] = bus // one flag load per bus, however often the projection asks
            try {
                val pair = LayoutUtils.getMarkerIconSize(activity)

                Glide.with(activity)
                    .asBitmap()
                    .load(R.drawable.flag_icon)
                    .into(MarkerIconTarget(mMap, location, bus, activity, pair, pair.first, pair.second))
            }
            catch (e: Exception) {}
        }
        else {
            userMarker?.isVisible = true
            userMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(createPredictionLabel(activity,
                    if (FirebaseRemoteConfig.getInstance().getBoolean("rangedETA")) bus.messageOnPointRange else bus.messageOnPoint)))
        }
    }
}
