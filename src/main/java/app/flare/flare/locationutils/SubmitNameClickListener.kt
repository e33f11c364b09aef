/*
 * Saves the name typed in the name and avatar sheet, both locally and under users/<uid> in the
 * Firebase database, together with the chosen avatar's drawable name. It then runs the callback
 * and closes the sheet.
 */
package app.flare.flare.locationutils

import android.content.SharedPreferences
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.EditText

import app.flare.flare.adapter.AvatarAdapter

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class SubmitNameClickListener(val preferences: SharedPreferences, val editText: EditText, val mAdapter: AvatarAdapter, val submitCallback: TrackingManager.SubmitCallback, val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        val editor = preferences.edit()
        val name = editText.text.toString()
        // Whatever text is in the field, an empty one included, is stored as it is.
        editor.putString("tracked-user-name", name)

        editor.apply()

        val userRef = FirebaseDatabase.getInstance().getReference("users")
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        // This needs a signed-in Firebase user; with none, the !! throws.
        userRef.child(user!!.uid).child("username").setValue(name)

        val avatarIndex = preferences.getInt("selected-avatar-index", 0)
        // The stored index defaults to 0 and must fall within mAdapter.avatars.
        val avatarId = mAdapter.avatars[avatarIndex].drawableName
        val userAv = mAuth.currentUser

        userRef.child(userAv!!.uid).child("avatarName").setValue(avatarId)

        submitCallback.onSubmit()

        dialog.dismiss()
    }
}
