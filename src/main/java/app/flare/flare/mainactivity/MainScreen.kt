/*
 * Declares what the main screen offers its presenter: messages, line info and collections, route
 * points, bus routes, history lines and places, loading and refresh states, and anonymous sign-in.
 * MainPresenter passes itself to setPresenter from its init block, and its onResume calls
 * setLoading, signInAnonymously and initViews.
 */
package app.flare.flare.mainactivity

import android.support.design.widget.Snackbar
import app.flare.flare.data.models.Bus
import app.flare.flare.data.models.HistoryLine
import app.flare.flare.data.models.HistoryPlace
import app.flare.flare.data.models.LineCollection
import com.google.android.gms.maps.model.LatLng
import app.flare.flare.ResultCallback

interface MainScreen : ResultCallback<MainView> {

    fun showLineInfo(usersHelpedCount: Int, helpedYouCount: Int, username: String, avatarName: String)

    /**
     * length defaults to Snackbar.LENGTH_LONG, so callers pass it only when they want another
     * duration.
     */
    fun showMessage(message: String, length: Int = Snackbar.LENGTH_LONG)

    fun drawBusRoute(busRoute: Pair<Bus, LatLng>)

    fun showLineCollection(lineCollection: LineCollection)

    fun showRoutePoints(points: List<LatLng>)

    fun setLoading(active: Boolean)

    fun showHistoryLines(historyLines: List<HistoryLine>)

    fun removeBusMarker(busId: String)

    fun setSearchEnabled(enabled: Boolean)

    fun isOnline(): Boolean
    fun setRefreshing(refreshing: Boolean)

    fun showHistoryPlaces(historyPlaces: List<HistoryPlace>)

    fun initViews()

    fun signInAnonymously()
}
