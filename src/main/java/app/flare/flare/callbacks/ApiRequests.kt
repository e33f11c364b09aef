package app.flare.flare.callbacks

import app.flare.flare.data.models.LiveLine
import app.flare.flare.utils.ApiRequestParams
import okhttp3.RequestBody

/**
 * Used to fetch Api data
 */
interface ApiRequests {

    /**
     * Used to get new ETA
     */
    fun getEta(pickupLat: Double, pickupLng: Double, idBundle: String, callback: RequestCallback)

    fun getLinesAroundUser(toPickupLat: Double, toPickupLng: Double, toDestinationLat: Double, toDestinationLng: Double, pickupAddress: String, destinationAddress: String, callback: RequestCallback)

    /**
     * Results reach callers only through callback; these methods return nothing.
     */
    fun pushLiveLine(callback: RequestCallback, liveLine: LiveLine, uid: String, lid: String)

    fun connectFacebook(callback: RequestCallback, facebookUid: String, facebookId: String, email: String, pictureFile: String)

    /**
     * These three take no callback, so callers get neither a result nor an error.
     */
    fun removeToken(uid: String, token: String, idToken: String)

    fun authenticate(uid: String, idToken: String)

    fun updateLocation(lineKey: String, lineName: String, latitude: Double, longitude: Double, speed: Float, isRealTime: Boolean, durationToEnd: Double, occupancy: String, timestamp: Long,
                       busKey: String, bearing: Float, driverId: String, transitionType: Int, activityType: Int, tripid: String, callback: RequestCallback)

    fun deleteLink(lineKey: String, userid: String)

    fun sendRequest(body: RequestBody, requestType: ApiRequestParams.requestType, callback: RequestCallback)

    /**
     * Implementations in this package parse onSuccess bodies with Gson; several ignore or replace
     * the onFailure body.
     */
    interface RequestCallback {
        fun onSuccess(body: String)
        fun onFailure(body: String)
    }

}
