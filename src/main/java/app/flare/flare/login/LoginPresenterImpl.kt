/*
 * Connects the login view to the tracking repository. View actions are turned into view calls, and
 * after a Facebook login the repository is asked to connect the token.
 */
package app.flare.flare.login

import android.util.Log
import app.flare.flare.callbacks.TrackingRepository
import com.facebook.login.LoginResult

class LoginPresenterImpl(val mDataRepository: TrackingRepository, val mMainView: LoginView) : LoginPresenter {
    override fun start() {
        mMainView.initViews()
    }

    val logTag = "FacebookLogger"

    init {
        // Registers itself with the view during construction, so the view's mPresenter is set
        // before it starts.
        mMainView.onResult(this)
    }

    override fun onSignUp() {
        mMainView.openSignUp()
    }

    override fun onLoginWithFacebook() {
        mMainView.loginWithFacebook()
    }

    override fun onFacebookSuccess(loginResult: LoginResult, countryCode: String) {
        Log.d(logTag, "onSuccessFB")
        // The progress bar stays visible until FacebookConnectListener hides it in one of its
        // branches.
        mMainView.showProgress(true)
        mDataRepository.connectFacebook(loginResult.accessToken.token, countryCode, FacebookConnectListener(this))
    }
}
