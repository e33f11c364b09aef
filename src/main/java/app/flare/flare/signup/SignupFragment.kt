package app.flare.flare.signup

import android.support.v4.app.Fragment

/**
 * Fragment half of the signup screen, bound to the SignupView contract.
 */
class SignupFragment : Fragment(), SignupView
