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

/**
 * Glide target: once the icon bitmap loads, adds the bus marker and its ETA label marker at the
 * same position.
 */
class MarkerIconTarget(private val map: GoogleMap, private val position: LatLng, private val bus: Bus, private val activity: FragmentActivity, private val callback: kotlin.b_2, width: Int, height: Int): SimpleTarget<Bitmap>(width, height) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        MarkerManager.addMarker(map.addMarker(MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(resource))))
        // Tag format is "flag|<markerId>".
        MarkerManager.trackingMarker?.tag = "flag|${bus.markerId}"
        // The remote config flag picks the ranged message over the point message for the label.
        if (FirebaseRemoteConfig.getInstance().getBoolean("rangedETA")) {
            // An anchor y of 2.25 places the label image above the position, clear of the bus
            // icon.
            MarkerManager.addETAMarker(map.addMarker(MarkerOptions()
                    .position(position).icon(BitmapDescriptorFactory.fromBitmap(MarkerManager.createPredictionIcon(activity, bus.messageOnPointRange)))
                    .anchor(0.5F, 2.25F)))
        } else {
            MarkerManager.addETAMarker(map.addMarker(MarkerOptions()
                    .position(position).icon(BitmapDescriptorFactory.fromBitmap(MarkerManager.createPredictionIcon(activity, bus.messageOnPoint)))
                    .anchor(0.5F, 2.25F)))
        }
        MarkerManager.predictionMarker?.tag = "label at user point|${bus.markerId}"
        // A zIndex of 5 draws the label over markers with a lower zIndex.
        MarkerManager.predictionMarker?.zIndex = 5F
        // The bus is registered under its markerId only after both markers exist.
        MarkerManager.busesById[bus.markerId] = bus
    }

}
