/*
 * Actions the login view forwards to its presenter; start() comes from Startable.
 */
package app.flare.flare.login

import app.flare.flare.Startable
import com.facebook.login.LoginResult

interface LoginPresenter : Startable{
    fun onSignUp()
    fun onLoginWithFacebook()
    fun onFacebookSuccess(loginResult: LoginResult,countryCode:String)
}
