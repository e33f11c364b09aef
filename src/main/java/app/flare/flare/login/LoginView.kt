/*
 * Screen operations called by the login presenter and connect listener; onResult, from
 * ResultCallback, delivers the presenter to the view.
 */
package app.flare.flare.login

import app.flare.flare.ResultCallback
import app.flare.flare.data.models.User

interface LoginView : ResultCallback<LoginPresenter>{
    fun showProgress(show: Boolean)
    fun onUserVerified(user: User)
    fun showError(msg: String)
    fun initViews()
    fun loginWithFacebook()
    fun openUnverifiedSignup()
    fun openSignUp()
}
