/*
 * Runs when a Firebase auth task completes, whatever its outcome, and checks only whether auth now
 * has a current user. If it does, it registers that uid with Intercom, sets the FlareApp custom
 * attribute, identifies the user to Instabug, and then has the activity's presenter load trackers
 * and start tracking live lines. If there is no user after the task, nothing happens.
 */
package app.flare.flare.mainactivity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.instabug.library.Instabug
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration

internal class AuthCompleteListener(private val activity: MainActivity, private val auth: FirebaseAuth) : OnCompleteListener<AuthResult> {
    override fun onComplete(p0: Task<AuthResult>) {
        if (auth.currentUser != null) {
            val userAttributes = Registration.create().withUserId(auth.currentUser!!.uid)
            Intercom.client().registerIdentifiedUser(userAttributes)

            val attributes = UserAttributes.Builder()
                    .withCustomAttribute("FlareApp", "Sample Rides Ltd")
                    .build()
            Intercom.client().updateUser(attributes)

            Instabug.identifyUser("userid", auth.currentUser!!.uid)

            activity.presenter.loadTrackers()
            activity.presenter.trackLiveLines()
        }
    }
}
