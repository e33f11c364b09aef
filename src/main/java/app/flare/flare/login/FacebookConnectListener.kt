/*
 * Receives the backend's answer to a Facebook connect request started by LoginPresenterImpl and
 * drives the login view through that presenter's repository and view. A connected user is cached,
 * signed into Firebase with the user's token and sent to the main screen. An unconnected user goes
 * to signup, and an error is shown. Every branch hides the progress bar that the presenter showed.
 */
package app.flare.flare.login

import android.util.Log
import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.User
import com.google.firebase.auth.FirebaseAuth

class FacebookConnectListener(private val owner: LoginPresenterImpl) : FlareCallbacks.onFacebookConnectCallback {
    override fun onConnected(user: User) {
        Log.d(owner.logTag, "CahcingUser")
        owner.mDataRepository.cacheUser(user)
        Log.d(owner.logTag, "opening MainActivity")
        // The Firebase sign-in runs asynchronously, and onUserVerified is called without waiting
        // for it.
        FirebaseAuth.getInstance().signInWithCustomToken(user.token).addOnCompleteListener(AuthCompleteListener.instance)
        owner.mMainView.onUserVerified(user)
        owner.mMainView.showProgress(false)
    }

    override fun onError(msg: String) {
        owner.mMainView.showError(msg)
        owner.mMainView.showProgress(false)
    }

    override fun onNotConnected() {
        Log.d(owner.logTag, "CahcingUser")
        Log.d(owner.logTag, "opening Signup")
        owner.mMainView.openUnverifiedSignup()
        owner.mMainView.showProgress(false)
    }

}
