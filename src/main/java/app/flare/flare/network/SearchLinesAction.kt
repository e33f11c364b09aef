package app.flare.flare.network

import app.flare.flare.callbacks.ApiRequests
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import okhttp3.Request

/**
 * Unlike the ETA actions, this one calls the network synchronously, so invoke must not run on the
 * UI thread.
 */
class SearchLinesAction(private val fromLat: Double, private val fromLng: Double, private val toLat: Double, private val toLng: Double, private val userId: String, private val callback: ApiRequests.RequestCallback) : (AnkoAsyncContext<RequestManager>) -> Unit {

    override fun invoke(scope: AnkoAsyncContext<RequestManager>) {

        val request =
                Request.Builder()
                        .url("https://api.transit.example/searchForLines?fromLat=$fromLat&fromLng=$fromLng&toLat=$toLat&toLng=$toLng&userid=$userId&version=1.0")
                        .build()

        val client = RequestManager.getClient()!!

        // An IOException from execute() propagates to the caller. Only errors while reading the
        // body are swallowed below.
        val response = client.newCall(request).execute()
        try {
            if (response.isSuccessful) {

                val responseBody = response.body() ?: return

                val resultText = responseBody.string()

                scope.uiThread {
                    this.callback.onSuccess(resultText)
                }

                return
            } else {
                val responseBody = response.body() ?: return
                val resultText = responseBody.string()
                // Runs on the calling worker thread, not on the UI thread as onSuccess does.
                callback.onFailure(resultText)
            }
        } catch (e: Exception) {
            // Errors while reading the body are ignored.
        }
    }

}
