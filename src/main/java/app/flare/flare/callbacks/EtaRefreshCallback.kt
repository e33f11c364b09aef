/*
 * Works the same as EtaCallback: a success body is parsed into ETAResponse and forwarded with the
 * raw text, while a failure body is only logged.
 */
package app.flare.flare.callbacks

import app.flare.flare.data.models.ETAResponse
import com.google.gson.Gson
import timber.log.Timber

class EtaRefreshCallback(private val listener: FlareCallbacks.OnETA) : ApiRequests.RequestCallback {

    override fun onFailure(body: String) {
        Timber.d(body)
    }

    override fun onSuccess(body: String) {

        val response = Gson().fromJson(body, ETAResponse::class.java)
        listener.onEtaReceived(response, body)
    }


}
