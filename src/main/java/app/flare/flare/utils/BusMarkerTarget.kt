/*
 * Shows one bus on the map once Glide delivers its icon bitmap. The bitmap becomes a centred
 * marker at the given position, and the marker is stored in MapOverlayHelper.busMarkers under the
 * bus's markerId. The same id is cleared from MapOverlayHelper.loadingBusMarkers whether the load
 * succeeds or fails. When the bus's decoded route still leads somewhere, the marker is turned to
 * face the next point along that route.
 */
package app.flare.flare.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.flare.flare.data.models.AnimatingMarker
import app.flare.flare.data.models.Bus
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.mapbox.geojson.LineString
import com.mapbox.turf.TurfMisc

class BusMarkerTarget(private val map: GoogleMap,
                      private val position: LatLng,
                      private val busPair: Pair<Bus, LatLng>,
                      private val iconSize: Pair<Int, Int>,
                      width: Int,
                      height: Int
) : SimpleTarget<Bitmap>(width, height) {

    // A failed load is tried again on the projection's next tick.
    override fun onLoadFailed(errorDrawable: Drawable?) {
        MapOverlayHelper.loadingBusMarkers.remove(busPair.first.markerId)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

        val markerOptions = MarkerOptions().apply {

            // Create marker
            position(position)
            // Centring the anchor puts the middle of the icon on the bus position, and the
            // marker's rotation turns about that point.
            anchor(0.5f, 0.5f)

            icon(BitmapDescriptorFactory.fromBitmap(resource))
        }



        val marker = map.addMarker(markerOptions)

        // The tag joins the prefix "bus" to the marker id, so a bus with markerId "42" is tagged
        // "bus|42".
        marker.tag = "bus|${busPair.first.markerId}"

        val bus = busPair.first

        // The entry is stored before the rotation step below, which reads it back by the same id.
        MapOverlayHelper.busMarkers[bus.markerId] =
                AnimatingMarker(isMoving = false, isRotating = false, marker = marker, vehicleNumber = null)
        MapOverlayHelper.loadingBusMarkers.remove(bus.markerId)


        // Get bus route
        val busRoute = bus.route

        val linePoints = MapOverlayHelper.decodeRoute(busRoute)

        // Rotate the marker only while the route has points and neither coordinate matches its end
        if (linePoints.isNotEmpty() && position.latitude != linePoints.last().latitude() && position.longitude != linePoints.last().longitude()) {

            // Slicing from the bus position to the route's last point leaves only the stretch
            // still ahead. Coordinate 0 is the bus's spot on the line, so coordinate 1 is the next
            // point and sets the heading.
            val remainingRoute = TurfMisc.lineSlice(position.toPoint(),
                    linePoints.last(), LineString.fromLngLats(linePoints))

            val nextPoint = remainingRoute.coordinates()[1]

            val bearing = MapOverlayHelper.computeBearing(position, nextPoint.toLatLng())



            marker.rotation = bearing.toFloat()

            val animatingMarker = MapOverlayHelper.busMarkers[bus.markerId]

            // The non-null assertion depends on the busMarkers entry stored earlier in this method
            // for the same markerId.
            MapOverlayHelper.rotateMarker(animatingMarker!!, bearing.toFloat())
        }
    }

}
