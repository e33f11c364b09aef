/*
 * Glide hands the loaded bus icon bitmap to this target, which then places two map markers at one
 * position and records the bus. The icon becomes the tracking marker, and a prediction label built
 * by MapOverlayHelper becomes the user marker. Both markers and the bus map are shared static
 * state on MapOverlayHelper.
 */
package app.flare.flare.utils

import android.graphics.Bitmap
import android.support.v4.app.FragmentActivity
import app.flare.flare.data.models.Bus
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class MarkerIconTarget(private val map: GoogleMap, private val position: LatLng, private val bus: Bus, private val activity: FragmentActivity, private val iconSize: Pair<Int, Int>, width: Int, height: Int): SimpleTarget<Bitmap>(width, height) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // This replaces the reference held in trackingMarker, but it does not remove the marker it
        // held before.
        MapOverlayHelper.trackingMarker = map.addMarker(MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(resource)))
        // Tags are a kind word and the bus markerId joined by "|".
        MapOverlayHelper.trackingMarker?.tag = "flag|${bus.markerId}"
        // The remote config flag decides whether the label shows the ranged message or the
        // single-point message.
        if (FirebaseRemoteConfig.getInstance().getBoolean("rangedETA")) {
            // An anchor v of 2.25 draws the label above the position, clear of the icon.
            MapOverlayHelper.userMarker = map.addMarker(MarkerOptions()
                    .position(position).icon(BitmapDescriptorFactory.fromBitmap(MapOverlayHelper.createPredictionLabel(activity, bus.messageOnPointRange)))
                    .anchor(0.5F, 2.25F))
        } else {
            MapOverlayHelper.userMarker = map.addMarker(MarkerOptions()
                    .position(position).icon(BitmapDescriptorFactory.fromBitmap(MapOverlayHelper.createPredictionLabel(activity, bus.messageOnPoint)))
                    .anchor(0.5F, 2.25F))
        }
        MapOverlayHelper.userMarker?.tag = "label at user point|${bus.markerId}"
        // A z-index of 5 keeps the label drawn above markers that have a lower z-index.
        MapOverlayHelper.userMarker?.zIndex = 5F
        MapOverlayHelper.busesById[bus.markerId] = bus
    }

}
