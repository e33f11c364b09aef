/*
 * Expects a top-level JSON array of LineAroundUser, converts it to a List and passes it on; a
 * failure is reported with no detail.
 */
package app.flare.flare.callbacks

import app.flare.flare.data.models.LineAroundUser
import com.google.gson.Gson

/**
 * Called when lines around user loaded
 */
class LinesAroundUserCallback(private val listener: FlareCallbacks.OnGetLinesAroundUser) : ApiRequests.RequestCallback {

    override fun onFailure(body: String) {
        listener.onLinesAroundUserFailed()
    }

    override fun onSuccess(body: String) {
        val list = Gson().fromJson(body, Array<LineAroundUser>::class.java).toList()
        listener.onLinesAroundUserReceived(list)
    }
}
