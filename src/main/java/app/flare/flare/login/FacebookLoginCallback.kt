/*
 * Handles the outcome of the Facebook login dialog for LoginFragment. On success it passes the
 * result and the device locale's country to the presenter and keeps the access token on the
 * fragment. Cancel and error are only logged.
 */
package app.flare.flare.login

import android.util.Log
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

class FacebookLoginCallback(private val fragment: LoginFragment) : FacebookCallback<LoginResult> {

    override fun onSuccess(loginResult: LoginResult) {
        Log.d(fragment.logTag, "Login")
        val countryCode = fragment.activity!!.resources.configuration.locale.country
        fragment.mPresenter.onFacebookSuccess(loginResult,countryCode)
        // openUnverifiedSignup later forwards this token to Signup.
        fragment.facebookToken = loginResult.accessToken.token!!
    }

    override fun onCancel() {
        Log.d(fragment.logTag, "cancel")
    }

    override fun onError(exception: FacebookException) {
        Log.d(fragment.logTag, exception.message ?: "")
    }



}
