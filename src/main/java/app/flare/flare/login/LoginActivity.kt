/*
 * Hosts the login screen. On creation it reuses the LoginFragment already in the container or adds
 * a new one. It then builds a LoginPresenterImpl around that fragment, and the presenter's
 * constructor hands itself to the fragment. Activity results are routed to that fragment so the
 * Facebook SDK receives them.
 */
package app.flare.flare.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import app.flare.flare.R
import app.flare.flare.utils.LayoutUtils
import app.flare.flare.utils.RepositoryProvider

class LoginActivity : AppCompatActivity() {

    lateinit var presenter: LoginPresenter
    private val logTag = "FacebookLogger"


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is forwarded, cancelled ones and those without data included.
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the login result over to the fragment that owns the Facebook callback manager
        val fragment = supportFragmentManager.findFragmentById(R.id.flMainLogin)
        (fragment as LoginFragment).onActivityResult(requestCode, resultCode, data)
        Log.d(logTag, "FacebookRequestCallback")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // After a configuration change the fragment manager restores the existing fragment, so
        // this lookup prevents adding a second one.
        var loginFragment = supportFragmentManager.findFragmentById(R.id.flMainLogin) as? LoginFragment

        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance()
            LayoutUtils.addFragment(supportFragmentManager, loginFragment, R.id.flMainLogin)
        }

        // A new presenter is built on every creation, even when the fragment was reused. Its init
        // sets the fragment's mPresenter, which must happen before the fragment's onStart calls
        // mPresenter.start().
        presenter = LoginPresenterImpl(RepositoryProvider.provideRepository(), loginFragment)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "Activity Destroyed")
    }

    override fun onStop() {
        super.onStop()
        Log.d(logTag, "Activity Stopped")
    }
}
