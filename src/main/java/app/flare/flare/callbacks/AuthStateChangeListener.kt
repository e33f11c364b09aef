/*
 * Writes this device's fcmToken and instanceId to the realtime database once a user is signed in,
 * using the values given at construction.
 */
package app.flare.flare.callbacks

import com.google.firebase.auth.FirebaseAuth
import timber.log.Timber

internal class AuthStateChangeListener(private val owner: TrackingRepository, private val fcmToken: String, private val instanceId: String) : FirebaseAuth.AuthStateListener {

    /**
     * Every sign-in event rewrites fcmToken and instanceId under users, keyed by currentUser.uid;
     * sign-out only logs.
     */
    override fun onAuthStateChanged(firebaseAuth: FirebaseAuth) {
        if (firebaseAuth.currentUser != null) {
            Timber.d("You are signed in Firebase!")
            // The uid is read from owner.mAuth, not from the firebaseAuth argument, and each field
            // is written by its own setValue call.
            TrackingRepository.database.reference.child("users").child(owner.mAuth.currentUser!!.uid).child("fcmToken").setValue(fcmToken)
            TrackingRepository.database.reference.child("users").child(owner.mAuth.currentUser!!.uid).child("instanceId").setValue(instanceId)
        } else
            Timber.d("You are not signed in Firebase!")
    }
}
