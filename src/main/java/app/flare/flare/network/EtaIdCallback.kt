/*
 * Delivers the result of an EtaIdRequestAction's enqueued ETA call in the same way as EtaCallback:
 * the body is read off the UI thread and passed through the Anko scope to action.callback. Success
 * text reaches onSuccess, and error-status bodies and read exceptions reach onFailure, the latter
 * as the exception message or an empty string when there is none.
 */
package app.flare.flare.network

import java.io.IOException
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber

class EtaIdCallback(private val action: EtaIdRequestAction, private val scope: AnkoAsyncContext<FlareApiService>) : Callback {

    /**
     * When the request cannot complete, action.callback.onFailure gets the error text.
     */
    override fun onFailure(call: Call?, e: IOException?) {
        scope.uiThread { action.callback.onFailure(e?.message ?: "") }
    }

    override fun onResponse(call: Call?, response: Response?) {

        // Without a response, or later without a body, neither callback fires.
        if (response == null) return

        if (response.isSuccessful) {
            try {

                val responseBody = response.body() ?: return

                val resultText = responseBody.string()

                scope.uiThread {
                    Timber.d(resultText)
                    action.callback.onSuccess(resultText)
                }
            } catch (e: Exception) {
                Timber.e(e)
                scope.uiThread { action.callback.onFailure(e.message ?: "") }
            }

        } else {
            try {
                /** Get response */
                val responseBody = response.body() ?: return

                // For a non-2xx status, the server's own body text, not a generic message, becomes
                // the text passed to onFailure.
                val resultText = responseBody.string()
                            scope.uiThread {
                                action.callback.onFailure(resultText)
                                Timber.d(resultText)
                            }
            } catch (e: Exception) {
                Timber.e(e)
                scope.uiThread { action.callback.onFailure(e.message ?: "") }
            }
        }
    }

}
