/*
 * Searches for lines between two coordinate pairs with a blocking OkHttp call, then hands the
 * outcome to callback on the UI thread. Unlike the ETA actions, it reads the response inline
 * rather than through a Callback class, and transport or read errors collapse into one fixed
 * message instead of the exception text.
 */
package app.flare.flare.network

import app.flare.flare.callbacks.ApiRequests
import app.flare.flare.utils.ApiRequestParams
import java.io.IOException
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import okhttp3.Request

class SearchLinesAction(private val fromLat: Double, private val fromLng: Double, private val toLat: Double, private val toLng: Double, private val userId: String, private val version: String, private val callback: ApiRequests.RequestCallback) : (AnkoAsyncContext<FlareApiService>) -> Unit {

    /**
     * execute blocks the calling thread, so invoke must run off the UI thread.
     */
    override fun invoke(scope: AnkoAsyncContext<FlareApiService>) {

        val request =
                Request.Builder()
                        .url((ApiRequestParams.serverUrl ?: "https://api.transit.example") + "/searchForLines?fromLat=$fromLat&fromLng=$fromLng&toLat=$toLat&toLng=$toLng&userid=$userId&version=$version")
                        .build()

        val client = FlareApiService.getClient()!!

        // A failed call reaches onFailure, and so does an error while reading the body below.
        val response = try { client.newCall(request).execute() } catch (e: IOException) { scope.uiThread { callback.onFailure("Internet connectivity error") }; return }
        try {
            if (response.isSuccessful) {

                // A null body here or on the error branch returns without calling callback.
                val responseBody = response.body() ?: return

                val resultText = responseBody.string()

                scope.uiThread {
                    this.callback.onSuccess(resultText)
                }

                return
            } else {
                val responseBody = response.body() ?: return
                val resultText = responseBody.string()
                scope.uiThread { callback.onFailure(resultText) }
            }
        } catch (e: Exception) {
            scope.uiThread { callback.onFailure("Internet connectivity error") }
        }
    }

}
