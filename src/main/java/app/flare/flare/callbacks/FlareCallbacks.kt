/*
 * Groups the listener interfaces through which network replies and realtime database events reach
 * consumers. The three tracking interfaces share one shape: child-level events, a reset signal and
 * a cancel signal. The ChildListener and ValueListener classes in this package fill these from two
 * different Firebase listener types.
 */
package app.flare.flare.callbacks

import app.flare.flare.data.models.Driver
import app.flare.flare.data.models.ETAResponse
import app.flare.flare.data.models.LineAroundUser
import app.flare.flare.data.models.Link
import app.flare.flare.data.models.SearchForLines
import app.flare.flare.data.models.User
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

interface FlareCallbacks {

    /**
     * FacebookConnectCallback picks one of these from the reply's status field, or calls onError
     * on a failure or a parse error.
     */
    interface onFacebookConnectCallback {
        fun onConnected(user: User)
        fun onNotConnected()
        fun onError(message: String)

    }

    interface OnUserTracking {
        fun onUserRemoved(uid: String)
        fun onUserAdded(uid: String)
    }

    /**
     * RouteObjectsValueListener calls onRouteReset on every value change, while
     * RouteObjectsChildListener calls the other event methods.
     */
    interface OnRouteObjects {
        fun onRouteObjectChanged(dataSnapshot: DataSnapshot)
        fun onRouteObjectAdded(snapshot: DataSnapshot)
        fun onRouteObjectRemoved(snapshot: DataSnapshot)
        fun onRouteObjectMoved(dataSnapshot: DataSnapshot)
        fun onRouteReset()
        fun onCancelled(databaseError: DatabaseError)
    }

    interface OnLiveLinesTracking {
        fun onLineChanged(dataSnapshot: DataSnapshot)
        fun onLineAdded(snapshot: DataSnapshot)
        fun onLineRemoved(snapshot: DataSnapshot)
        fun onLineMoved(dataSnapshot: DataSnapshot)
        fun onTrackingReset()
        fun onCancelled(databaseError: DatabaseError)
    }

    interface OnLiveBusesTracking {
        fun onBusChanged(dataSnapshot: DataSnapshot)
        fun onBusAdded(snapshot: DataSnapshot)
        fun onBusRemoved(snapshot: DataSnapshot)
        fun onBusMoved(dataSnapshot: DataSnapshot)
        fun onTrackingReset()
        fun onCancelled(databaseError: DatabaseError)
    }

    /**
     * TrackersInfoListener fills missing fields with 0, Flarer and avatar3, so username and
     * avatarName always arrive non-null.
     */
    interface OnGetTrackersInfo {
        fun onTrackersInfo(usersHelped: Int, helpedYou: Int, username: String, avatarName: String)
    }

    interface OnSearchForLines {

        fun onSearchResults(result: SearchForLines)

        fun onSearchFailed(message: String)

    }
    interface OnGetLinesAroundUser {

        fun onLinesAroundUserReceived(lines: List<LineAroundUser>)

        fun onLinesAroundUserFailed()
    }
    interface OnDriverData {

        fun onDriverReceived(driver: Driver)

    }
    interface UserLinksCallback {
        fun onLinkAdded(link: Link)
    }
    /**
     * body is the raw JSON text that response was parsed from.
     */
    interface OnETA {
        fun onEtaReceived(response: ETAResponse, body: String)
    }

}
