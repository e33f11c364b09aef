package app.flare.flare.signup

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.flare.flare.R

/**
 * Fragment half of the signup screen, bound to the SignupView contract.
 */
class SignupFragment : Fragment(), SignupView {
    // activity_signup holds this fragment, and a layout's fragment must give a view.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.signup_frag, container, false)
}
