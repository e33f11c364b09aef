/*
 * Keeps one pair of map markers per bus, a centred bus icon and a hidden name label, in a map
 * keyed by busId, and animates them as new positions arrive. The update methods create the pair on
 * a bus's first position, and on later positions they pass the stored AnimatingMarker to
 * rotateMarker and moveMarker. Those two ignore a call while their isRotating or isMoving flag is
 * set, so each animation runs to its own target. highlightBus, clearSelection, removeMarker and
 * clearBusMarkers work on the same map. The Handlers are built on the calling thread, so that
 * thread needs a Looper.
 */
package app.flare.flare.utils

import android.graphics.Bitmap
import android.os.Handler
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import app.flare.flare.R
import app.flare.flare.data.models.AnimatingMarker
import app.flare.flare.data.models.Bus

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

object BusMarkerManager {

    /**
     * Returns the object itself, so instance and direct use reach the same state.
     */
    val instance: BusMarkerManager get() = this

    /**
     * Maps a busId to its icon-and-label pair; an entry lasts from the bus's first update until
     * removeMarker or clearBusMarkers.
     */
    private val busMarkers = HashMap<String,AnimatingMarker>()
    private var pendingMarkers = HashMap<String, com.google.android.gms.maps.model.Polyline>()

    /**
     * Created when the object is first used, and shared by every bus icon it adds.
     */
    private val busIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_mini)

    private var handler: Handler = Handler()
    private val animatingMarkers = ArrayList<AnimatingMarker>()

    private val markerColors = arrayOf(
            "#3262C5",
            "#4CAF50",
            "#5E35B1",
            "#D32F2F",
            "#4CAF50",
            "#C0CA33")

    /**
     * For a known bus, the existing icon turns and then slides toward the new position; for an
     * unknown bus, a new pair is placed at that position with no animation.
     */
    fun updateBusMarker(mMap: GoogleMap, bus: Pair<Bus, LatLng>, activity: FragmentActivity) {
        if(busMarkers.containsKey(bus.first.busId)) {
            var latLng = bus.second
            var previousLoc = busMarkers[bus.first.busId]!!.marker.position
            // The bearing is taken from where the marker is drawn now, which may be mid-animation.
            // An unchanged position has no bearing (atan2(0, 0) gives 0), so the icon keeps its own.
            var bearing = BusMarkerManager.computeBearing(previousLoc, latLng)

            if (previousLoc != latLng) BusMarkerManager.rotateMarker(busMarkers[bus.first.busId]!!, bearing.toFloat())
            // The move is requested even when the position is unchanged.
            BusMarkerManager.moveMarker(mMap, latLng, busMarkers[bus.first.busId]!!)

        } else {

            var latlng = bus.second

            var marker = MarkerOptions()
            marker.position(latlng)
                    .anchor(0.5f, 0.5f)
                    .icon(busIcon)

            val tempBusMarker = mMap.addMarker(marker)
            // The tag carries the busId behind a prefix that tells the icon apart from its label.
            tempBusMarker.tag = "bus|${bus.first.busId}"

            // An anchor of 1.5 times the label's height puts the image above the point, clear of
            // the centred icon; zIndex 12 draws it over markers with a lower zIndex, and it stays
            // hidden until highlightBus.
            var busNumber = MarkerOptions()
            busNumber.position(latlng)
                    .icon(BitmapDescriptorFactory.fromBitmap(createInfoWindowBitmap(activity, bus.first.name)))
                    .anchor(0.5f, 1.5f)
            val tempBusNumber = mMap.addMarker(busNumber)
            tempBusNumber.tag = "label|${bus.first.busId}"
            tempBusNumber.zIndex = 12f
            tempBusNumber.isVisible = false


            // Both animation flags start false, so the first later update can animate.
            busMarkers[bus.first.busId] = AnimatingMarker(false, false, tempBusMarker, tempBusNumber)


        }
    }

    /**
     * Works like updateBusMarker, except that the label is rendered from the driver layout.
     */
    fun updateDriverBusMarker(mMap: GoogleMap, bus: Pair<Bus, LatLng>, activity: FragmentActivity) {

        if(BusMarkerManager.busMarkers.containsKey(bus.first.busId)) {

            var latLng = bus.second
            var previousLoc = BusMarkerManager.busMarkers[bus.first.busId]!!.marker.position
            var bearing = BusMarkerManager.computeBearing(previousLoc, latLng)

            if (previousLoc != latLng) BusMarkerManager.rotateMarker(BusMarkerManager.busMarkers[bus.first.busId]!!, bearing.toFloat())
            BusMarkerManager.moveMarker(mMap, latLng, BusMarkerManager.busMarkers[bus.first.busId]!!)
        } else {

            val latlng = bus.second
            val marker = MarkerOptions()
            marker.position(latlng)
                    .anchor(0.5f, 0.5f)
                    .icon(BusMarkerManager.busIcon)

            val tempBusMarker = mMap.addMarker(marker)
            tempBusMarker.tag = "bus|${bus.first.busId}"

            val busNumber = MarkerOptions()
            busNumber.position(latlng)
                    .icon(BitmapDescriptorFactory.fromBitmap(createDriverInfoWindowBitmap(activity, bus.first.name)))
                    .anchor(0.5f, 1.5f)

            val tempBusNumber = mMap.addMarker(busNumber)
            tempBusNumber.tag = "label|${bus.first.busId}"
            tempBusNumber.zIndex = 12f
            tempBusNumber.isVisible = false


            BusMarkerManager.busMarkers[bus.first.busId] = AnimatingMarker(false, false, tempBusMarker, tempBusNumber)
        }

    }

    /**
     * Renders the layout off screen. With a null parent and an UNSPECIFIED measure spec, the view
     * takes its natural size. layout() must run before the drawing cache is built, or the view has
     * no size to draw.
     */
    private fun createDriverInfoWindowBitmap(activity: FragmentActivity, label: String): Bitmap {

        val view = activity.layoutInflater.inflate(R.layout.main_info_window_driver, null,false) as FrameLayout
        val tvRouteName = view.findViewById(R.id.vtTitle) as TextView
        tvRouteName.text = label

        val measureSpec =View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(measureSpec, measureSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        return view.drawingCache
    }

    /**
     * Renders the label the same way as createDriverInfoWindowBitmap, but from the
     * main_info_window layout.
     */
    private fun createInfoWindowBitmap(activity: FragmentActivity, label: String): Bitmap {

        val view = activity.layoutInflater.inflate(R.layout.main_info_window, null,false) as FrameLayout
        val tvRouteName = view.findViewById(R.id.vtTitle) as TextView
        tvRouteName.text = label

        val measureSpec =View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(measureSpec, measureSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        return view.drawingCache
    }

    /**
     * Moves to zoom 12, north up and with no tilt, over 300 ms; centerCamera does exactly the
     * same.
     */
    fun centerCameraOn(mMap: GoogleMap, loc: LatLng) {
        val position = CameraPosition.builder().target(loc).zoom(12F).bearing(0f).tilt(0f).build()
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 300, null)
    }

    fun centerCamera(mMap: GoogleMap, location: LatLng){
        val currentPlace = CameraPosition.builder()
                .target(location).zoom(12f).bearing(0f).tilt(0f).build()
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), 300, null)
    }

    /**
     * Shows the icon and the label of a bus already in busMarkers; an unknown busId does nothing.
     */
    fun highlightBus(bus: Bus){
        if(busMarkers.containsKey(bus.busId)){

            busMarkers[bus.busId]!!.marker.isVisible = true
            busMarkers[bus.busId]!!.vehicleNumber?.isVisible = true

        }

    }

    /**
     * Keys are collected first because removing from a HashMap while iterating it throws
     * ConcurrentModificationException. Markers are removed from the map, and a later update for
     * the same busId adds new ones.
     */
    fun clearBusMarkers() {
        val keysToRemove = ArrayList<String>()
        for((key, busMarker) in busMarkers){
            busMarker.marker.remove()
            busMarker.vehicleNumber?.remove()
            keysToRemove.add(key)
        }

        for(key in keysToRemove) {
            busMarkers.remove(key)
        }
    }

    /**
     * Hides every label and leaves the icons as they are.
     */
    fun clearSelection(){
        for((key, busMarker) in busMarkers){

            busMarker.vehicleNumber?.isVisible = false

        }

    }

    /**
     * Adds a bus icon at the given point that is not kept in busMarkers.
     */
    fun addBusMarker(mMap: GoogleMap, latLng: LatLng) {
        mMap.addMarker(MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(busIcon))
    }

    /**
     * Hides both markers and then drops the entry, so a later update for the key adds a new pair.
     */
    fun removeMarker(key: String) {
        if(busMarkers.containsKey(key)){
            busMarkers[key]!!.vehicleNumber?.isVisible = false
            busMarkers[key]!!.marker.isVisible = false
            busMarkers.remove(key)
        }

    }


    /**
     * Gives the initial great-circle bearing in degrees, with 0 for north and angles growing
     * clockwise; 3.14159 approximates pi. The +360 then % 360 moves atan2's range of -180..180
     * into 0..360. From (0,0) to (0,1) gives atan2(sin 1°, 0) = 90, east; to (0,-1) gives -90,
     * which becomes 270, west.
     */
    private fun computeBearing(from: LatLng, to: LatLng): Double {

        val fromLat = from.latitude * 3.14159 / 180
        val fromLng = from.longitude * 3.14159 / 180
        val toLat = to.latitude * 3.14159 / 180
        val toLng = to.longitude * 3.14159 / 180

        val dLng = toLng - fromLng

        // Compute heading once for given start and end coordinates
        val heading = Math.atan2(
                Math.sin(dLng) * Math.cos(toLat),
                Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(
                        toLat) * Math.cos(dLng))

        return (Math.toDegrees(heading) + 360) % 360

    }

    /**
     * The start time and rotation are read before the isRotating check. A call during a running
     * turn is dropped, so that turn keeps its own target rather than the newest bearing.
     */
    private fun rotateMarker(marker: AnimatingMarker, toRotation: Float) {
        val duration = 2000L
        // Handler() binds to the calling thread's Looper, which is where the animator's steps run.
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val startRotation = marker.marker.rotation

        if(marker.isRotating){
            return
        }
        marker.isRotating = true
        val interpolator = LinearInterpolator()
        handler.post(MarkerRotationAnimator(start, interpolator, duration, toRotation, startRotation, marker, handler))
    }

    private fun moveMarker(googleMap: GoogleMap, latLng: LatLng, marker: AnimatingMarker) {
        val duration = 2000L
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val proj = googleMap.projection
        // Converting to a screen Point and back rounds the start position to whole pixels.
        val startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.marker.position))

        // As in rotateMarker, a move requested while one is running is dropped; the 2000 ms
        // duration matches BusEtaUpdater's 2000 ms repost delay.
        if(marker.isMoving){
            return
        }
        marker.isMoving = true
        val interpolator = LinearInterpolator()

        handler.post(MarkerPositionAnimator(startLatLng, start, interpolator, duration, latLng, marker, handler))

    }

}
