package app.flare.flare.network

import android.net.Uri
import app.flare.flare.callbacks.ApiRequests
import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.LiveLine
import org.jetbrains.anko.AnkoAsyncContext
import okhttp3.Request

/**
 * Invoked inside an Anko async block. invoke returns as soon as the call is enqueued, and the
 * reply arrives through EtaCallback.
 */
class EtaRequestAction(private val line: LiveLine, private val userId: String, private val lang: String, val callback: ApiRequests.RequestCallback) : (AnkoAsyncContext<RequestManager>) -> Unit {

    override fun invoke(scope: AnkoAsyncContext<RequestManager>) {

        // getLocation() must be non-null here or this throws. Only the name is URL-encoded, so
        // userId and lang must already be URL-safe.
        val url = "https://api.transit.example" +
                "/getETA?" +
                "lat=${TrackingRepository.Companion.getLocation()!!.latitude}&" +
                "lng=${TrackingRepository.Companion.getLocation()!!.longitude}&" +
                "directionId=${line.lineId}&" +
                "directionName=${Uri.encode(line.name)}&" +
                "userid=$userId&" +
                "lang=$lang&" +
                "version=2.0"
        val request =
                Request.Builder()
                        .url(url)
                        .build()

        val client = RequestManager.getClient()!!

        client.newCall(request).enqueue(EtaCallback(this, scope))

    }

}
