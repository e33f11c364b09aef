/*
 * Shows three intro slides with a hidden status bar, black bar and separator, and no skip button,
 * so the user has to page through to Done. Pressing Done starts MainActivity and finishes this
 * activity, so Back does not return to the intro.
 */
package app.flare.flare.mainactivity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import com.github.paolorotolo.appintro.AppIntro

/**
 * Intro slides; when they are done, the main screen is opened
 */
class OnboardingActivity : AppIntro() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Instantiate the fragments
        val first = IntroFirstFragment()
        val second = IntroSecondFragment()
        val third = IntroThirdFragment()

        // Add the fragments
        addSlide(first)
        // Slides appear in the order they are added.
        addSlide(second)
        addSlide(third)

        showStatusBar(false)
        setBarColor(Color.BLACK)
        setSeparatorColor(Color.BLACK)
        skipButtonEnabled = false
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        startActivity(Intent(this@OnboardingActivity, MainActivity::class.java))
        finish()
    }
}
