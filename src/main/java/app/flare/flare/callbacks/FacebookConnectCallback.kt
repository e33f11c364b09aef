/*
 * Turns a connect reply into one of three outcomes on onFacebookConnectCallback: connected with a
 * User, not connected, or an error.
 */
package app.flare.flare.callbacks

import app.flare.flare.data.domainmodels.FacebookConnectResponse
import com.google.gson.Gson
import timber.log.Timber

class FacebookConnectCallback(private val callback: FlareCallbacks.onFacebookConnectCallback) : ApiRequests.RequestCallback {

    override fun onFailure(body: String) {
        // The failure body is dropped and replaced by a fixed message.
        callback.onError("Connecting Error")
    }

    override fun onSuccess(body: String) {
        // A parse error or a missing response is logged and reported to callback as an error.
        try {
            val result = Gson().fromJson(body, FacebookConnectResponse::class.java)

            // Only the status strings connected and not_connected are recognised; any other value
            // falls through to onError.
            if (result.response!!.status == "connected")
                callback.onConnected(result.response.user)
            else if (result.response.status == "not_connected")
                callback.onNotConnected()
            else
                callback.onError("Connecting Error")

        } catch (e: Exception) {
            Timber.e(e)
            callback.onError("Connecting Error")
        }

    }

}
