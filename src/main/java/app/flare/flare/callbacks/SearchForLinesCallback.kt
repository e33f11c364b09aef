/*
 * Parses a successful reply into one SearchForLines object for the listener; on failure the body
 * is dropped and a fixed ERROR message is sent instead.
 */
package app.flare.flare.callbacks

import app.flare.flare.data.models.SearchForLines
import com.google.gson.Gson

class SearchForLinesCallback(private val listener: FlareCallbacks.OnSearchForLines) : ApiRequests.RequestCallback {

    override fun onFailure(body: String) {
        listener.onSearchFailed("ERROR")
    }

    override fun onSuccess(body: String) {
        val lines = Gson().fromJson(body, SearchForLines::class.java)
        listener.onSearchResults(lines)
    }
}
