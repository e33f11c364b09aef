/*
 * Requests ETA data for a LiveLine, using its lineId and name, against the current tracked
 * location, and hands the asynchronous result to EtaCallback, which reports through this action's
 * callback.
 */
package app.flare.flare.network

import android.net.Uri
import app.flare.flare.callbacks.ApiRequests
import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.LiveLine
import app.flare.flare.utils.ApiRequestParams
import org.jetbrains.anko.AnkoAsyncContext
import okhttp3.Request

class EtaRequestAction(private val line: LiveLine, private val userId: String, private val lang: String, val callback: ApiRequests.RequestCallback) : (AnkoAsyncContext<FlareApiService>) -> Unit {

    override fun invoke(scope: AnkoAsyncContext<FlareApiService>) {

        // Falls back to the fixed host when ApiRequestParams.serverUrl is null; the location must
        // be non-null, or !! throws before any request is sent.
        val url = (ApiRequestParams.serverUrl ?: "https://api.transit.example") +
                "/getETA?" +
                "lat=${TrackingRepository.location!!.latitude}&" +
                "lng=${TrackingRepository.location!!.longitude}&" +
                "directionId=${line.lineId}&" +
                "directionName=${Uri.encode(line.name)}&" +
                "userid=$userId&" +
                "lang=$lang&" +
                "version=2.0"
        val request =
                Request.Builder()
                        .url(url)
                        .build()

        val client = FlareApiService.getClient()!!

        // Passing this lets EtaCallback reach callback after invoke has returned.
        client.newCall(request).enqueue(EtaCallback(this, scope))

    }

}
