/*
 * Login screen view: it shows the Facebook button and progress, starts Facebook login and opens
 * the next activity. LoginPresenterImpl's constructor injects the presenter through onResult, and
 * it must be set before onStart, which calls start() and in turn initViews(). LoginActivity passes
 * activity results to the callback manager, which invokes FacebookLoginCallback. That callback
 * reports to the presenter, and the connect result comes back through onUserVerified,
 * openUnverifiedSignup or showError.
 */
package app.flare.flare.login

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.flare.flare.R
import app.flare.flare.data.models.User
import app.flare.flare.mainactivity.MainActivity
import app.flare.flare.signup.Signup
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import org.jetbrains.anko.intentFor
import java.util.Arrays

class LoginFragment : Fragment(), LoginView {


    val logTag = "FacebookLogger"
    /**
     * Empty until FacebookLoginCallback stores the access token; openUnverifiedSignup forwards
     * whatever value it holds.
     */
    internal var facebookToken = ""

    override fun onResult(presenter: LoginPresenter) {
        this.mPresenter = presenter
    }

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    override fun showError(msg: String) {
        // Attached to the activity's content root, so the message shows over the whole screen.
        Snackbar.make(this.activity!!.findViewById(android.R.id.content),
                msg, Snackbar.LENGTH_LONG).show()
    }

    // The support Fragment lacks requireView(); the view exists from onCreateView on.
    private fun requireView(): View = view!!

    override fun showProgress(show: Boolean) {
        // Hiding uses INVISIBLE rather than GONE, so the bar keeps its space and the layout does
        // not shift.
        if (show)
            requireView().findViewById<ProgressBar>(R.id.pbLogin).visibility = View.VISIBLE
        else
            requireView().findViewById<ProgressBar>(R.id.pbLogin).visibility = View.INVISIBLE
    }

    /**
     * Created once with the fragment, so the callback registered on it still gets the result
     * after the fragment is stopped and started again during the login.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Set by onResult; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: LoginPresenter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the Facebook SDK match the result to the callback registered in loginWithFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_frag, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "Fragment Destroyed")
    }

    override fun onStart() {
        super.onStart()
        mPresenter.start()
    }

    override fun loginWithFacebook() {
        try {
            LoginManager.getInstance().logInWithReadPermissions(this.activity,
                    Arrays.asList("public_profile", "email", "user_birthday"))
            // Registration follows the login request, but the result only arrives later through
            // onActivityResult, so the callback is in place by then.
            LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(this))
        } catch (e: Exception) {
            // Any exception from starting login is only logged, and the screen stays as it was.
            Log.d(logTag, e.message ?: "")
        }

    }

    override fun initViews() {
        // Runs from onStart through the presenter, so the listeners are set again on every start;
        // the view already exists by then.
        this.requireView().findViewById<CardView>(R.id.bFBLogin).setOnClickListener(FacebookLoginClickListener(this))
        this.requireView().findViewById<TextView>(R.id.tvMoreOptions).setOnClickListener(MoreOptionsClickListener(this))
    }

    override fun openUnverifiedSignup() {
        Log.d(logTag, "UserNot Verified")
        val intent = Intent(this.activity!!, Signup::class.java)
        intent.putExtra("facebookToken", facebookToken)
        // NEW_TASK with CLEAR_TASK replaces the whole task with Signup, so back does not return to
        // login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun onUserVerified(user: User) {
        Log.d(logTag, "User Verified opening MainActivity")
        val intent = this.activity!!.intentFor<MainActivity>(
                "userId" to user.userid,
                "token" to user.token)
        // Assigning flags replaces any set earlier; the new task holds only MainActivity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        this.activity!!.startActivity(intent)
    }

    override fun openSignUp() {
        // Unlike the other two, this opens Signup on top of the login screen without extras, so
        // back returns here.
        startActivity(this.activity!!.intentFor<Signup>())
    }


}
