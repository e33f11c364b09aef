/*
 * Runnable that shows one stored latitude and longitude as the user's location through the
 * receiver's activity.
 */
package app.flare.flare.usertracking

internal class LocationUpdateTask internal constructor(private val receiver: UserTrackingActivity.LocationReceiver, private val latitude: Double, private val longitude: Double) : Runnable {

    override fun run() {
        receiver.activity.showUserLocation(latitude, longitude)
    }
}
