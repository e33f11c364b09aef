package app.flare.flare.network

import android.net.Uri
import app.flare.flare.callbacks.ApiRequests
import app.flare.flare.callbacks.TrackingRepository
import org.jetbrains.anko.AnkoAsyncContext
import okhttp3.Request

/**
 * Enqueues the request and returns at once; EtaIdCallback handles the reply later on OkHttp's
 * thread.
 */
class EtaIdRequestAction(private val lineId: String, private val lineName: String, private val userId: String, private val lang: String, val callback: ApiRequests.RequestCallback) : (AnkoAsyncContext<RequestManager>) -> Unit {

    override fun invoke(scope: AnkoAsyncContext<RequestManager>) {

        // Throws if getLocation() is null. lineId, userId and lang are inserted unencoded, while
        // lineName is URL-encoded.
        val url = "https://api.transit.example" +
                "/getETA?" +
                "lat=${TrackingRepository.Companion.getLocation()!!.latitude}&" +
                "lng=${TrackingRepository.Companion.getLocation()!!.longitude}&" +
                "directionId=${lineId}&" +
                "directionName=${Uri.encode(lineName)}&" +
                "userid=$userId&" +
                "lang=$lang&" +
                "version=2.0"
        val request =
                Request.Builder()
                        .url(url)
                        .build()

        val client = RequestManager.getClient()!!

        client.newCall(request).enqueue(EtaIdCallback(this, scope))

    }

}
