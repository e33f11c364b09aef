/*
 * Declares the network operations the app calls, and the RequestCallback that carries each reply
 * back as a raw String body. Six of the nine methods take a RequestCallback. The callback classes
 * in this package turn a success body into models with Gson before passing them on.
 */
package app.flare.flare.callbacks

import app.flare.flare.data.models.LiveLine
import app.flare.flare.utils.ApiRequestParams
import okhttp3.RequestBody

/**
 * Used to fetch Api data
 */
interface ApiRequests {

    /**
     * Used to get the lines around the user
     */
    fun getLinesAroundUser(latitude: Double, longitude: Double, userid: String, callback: RequestCallback)

    fun searchForLines(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double, userid: String, version: String, callback: RequestCallback)

    fun getLiveLineEta(callback: RequestCallback, liveLine: LiveLine, uid: String, lang: String)

    fun getEtaByLineId(callback: RequestCallback, lineId: String, lineName: String, uid: String, lang: String)

    fun notifyUserWhenLineIsLaunched(phoneNumber: String, userid: String, lineKey: String)

    /**
     * Like the other notification methods, this takes no callback, so the caller gets no success
     * or failure signal.
     */
    fun notifyUserWhenBusLeaves(userid: String, lineKey: String)

    fun updateLocation(lineKey: String, lineName: String, latitude: Double, longitude: Double, speed: Float, isRealTime: Boolean, durationToEnd: Double, occupancy: String, timestamp: Long,
                       busKey: String, bearing: Float, driverId: String, transitionType: Int, activityType: Int, tripid: String, callback: RequestCallback)

    fun cancelNotifyUserWhenBusLeaves(lineKey: String, userid: String)

    fun sendRequest(body: RequestBody, requestType: ApiRequestParams.requestType, callback: RequestCallback)

    interface RequestCallback {
        fun onSuccess(body: String)
        fun onFailure(body: String)
    }

}
