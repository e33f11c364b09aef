/*
 * Builds a GET request for ETA data from a line id and name plus the current tracked location,
 * then enqueues it so that EtaIdCallback answers through this action's callback.
 */
package app.flare.flare.network

import android.net.Uri
import app.flare.flare.callbacks.ApiRequests
import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.utils.ApiRequestParams
import org.jetbrains.anko.AnkoAsyncContext
import okhttp3.Request

class EtaIdRequestAction(private val lineId: String, private val lineName: String, private val userId: String, private val lang: String, val callback: ApiRequests.RequestCallback) : (AnkoAsyncContext<FlareApiService>) -> Unit {

    override fun invoke(scope: AnkoAsyncContext<FlareApiService>) {

        // TrackingRepository.location must be set before invoke, since !! throws otherwise; only
        // the name is URI-encoded, so "Main St" is sent as "Main%20St".
        val url = (ApiRequestParams.serverUrl ?: "https://api.transit.example") +
                "/getETA?" +
                "lat=${TrackingRepository.location!!.latitude}&" +
                "lng=${TrackingRepository.location!!.longitude}&" +
                "directionId=${lineId}&" +
                "directionName=${Uri.encode(lineName)}&" +
                "userid=$userId&" +
                "lang=$lang&" +
                "version=2.0"
        val request =
                Request.Builder()
                        .url(url)
                        .build()

        val client = FlareApiService.getClient()!!

        // enqueue returns at once, and the response arrives later on OkHttp's thread.
        client.newCall(request).enqueue(EtaIdCallback(this, scope))

    }

}
