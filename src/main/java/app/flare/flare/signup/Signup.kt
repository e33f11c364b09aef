/*
 * Shows the signup screen: it sets the activity_signup layout first so its fragment exists, then
 * looks up the SignupFragment in flMainSignup, getting null if none.
 */
package app.flare.flare.signup

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import app.flare.flare.R

class Signup : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        val fragment = supportFragmentManager.findFragmentById(R.id.flMainSignup) as? SignupFragment

    }

}
