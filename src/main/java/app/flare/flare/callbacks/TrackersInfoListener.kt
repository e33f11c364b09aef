/*
 * Reads a user's helper statistics and profile fields from one snapshot and reports them, with
 * defaults, through OnGetTrackersInfo.
 */
package app.flare.flare.callbacks

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class TrackersInfoListener(private val listener: FlareCallbacks.OnGetTrackersInfo) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val usersHelped = snapshot.child("usersHelped").getValue(Int::class.java)
        // helpedYou is counted by its children rather than read as a number: three child keys give
        // 3, and a missing node gives 0.
        val helpedYouCount = snapshot.child("helpedYou").children.count()
        val username = snapshot.child("username").getValue(String::class.java)
        val avatarName = snapshot.child("avatarName").getValue(String::class.java)

        //Return result
        listener.onTrackersInfo(usersHelped?:0, helpedYouCount, username ?: "Flarer", avatarName ?: "avatar3")
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
