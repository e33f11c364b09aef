/*
 * Click handler for the more-options text; it asks the presenter to open signup.
 */
package app.flare.flare.login

import android.view.View

class MoreOptionsClickListener(private val fragment: LoginFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.mPresenter.onSignUp()
    }
}
