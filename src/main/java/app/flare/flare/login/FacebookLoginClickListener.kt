/*
 * Click handler for the Facebook button; it asks the fragment's presenter to begin Facebook login.
 */
package app.flare.flare.login

import android.view.View

class FacebookLoginClickListener(private val fragment: LoginFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.mPresenter.onLoginWithFacebook()
    }
}
