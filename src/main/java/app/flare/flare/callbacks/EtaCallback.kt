/*
 * Parses a successful reply into ETAResponse and hands both the model and the raw body to OnETA;
 * failures are only logged.
 */
package app.flare.flare.callbacks

import app.flare.flare.data.models.ETAResponse
import com.google.gson.Gson
import timber.log.Timber

class EtaCallback(private val listener: FlareCallbacks.OnETA) : ApiRequests.RequestCallback {

    override fun onFailure(body: String) {
        Timber.d(body)
    }

    override fun onSuccess(body: String) {
        val response = Gson().fromJson(body, ETAResponse::class.java)
        listener.onEtaReceived(response, body)
    }
}
