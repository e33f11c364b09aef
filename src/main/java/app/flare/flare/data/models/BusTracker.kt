/*
 * Records a tracking user's id, avatar name, username and a Long timestamp.
 */
package app.flare.flare.data.models

data class BusTracker(
    var userid: String = "",
    var timestamp: Long = 0,
    var avatarName: String = "",
    var username: String = ""
)
