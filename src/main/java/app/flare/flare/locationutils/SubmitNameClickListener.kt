package app.flare.flare.locationutils

import android.content.SharedPreferences
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.EditText

import app.flare.flare.adapter.AvatarAdapter

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/**
 * Needs a signed-in Firebase user; the !! throws otherwise. The name is stored locally, then both
 * name and avatar go to users/<uid>.
 */
class SubmitNameClickListener(val editor: SharedPreferences, val editText: EditText, val mAdapter: AvatarAdapter, val submitCallback: TrackingManager.SubmitCallback, val bdb: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        val editorTemp = editor.edit()
        val name = editText.text.toString()
        editorTemp.putString("tracked-user-name", name)

        editorTemp.apply()

        val userRef = FirebaseDatabase.getInstance().getReference("users")
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        userRef.child(user!!.uid).child("username").setValue(name)

        // The avatar index is read from the same preferences and falls back to 0. It must be
        // within the adapter's avatar list.
        val avatarIndex = editor.getInt("selected-avatar-index", 0)
        val avatarId = mAdapter.avatars[avatarIndex].drawableName
        val userAv = mAuth.currentUser

        userRef.child(userAv!!.uid).child("avatarName").setValue(avatarId)

        submitCallback.onSubmit()

        bdb.dismiss()
    }
}
