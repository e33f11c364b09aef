/*
 * Shows two onboarding slides with no skip button and a status bar that stays hidden. When Done is
 * pressed, it opens SelectedLineActivity and then finishes itself.
 */
package app.flare.flare.selectedline

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import app.flare.flare.R
import com.github.paolorotolo.appintro.AppIntro

class SelectedLineOnboarding : AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addSlide(OnboardingOneFragment())
        addSlide(OnboardingTwoFragment())
        showStatusBar(false)
        setBarColor(resources.getColor(R.color.showEstimatedLocation))
        setSeparatorColor(resources.getColor(R.color.showEstimatedLocation))
        skipButtonEnabled = false
    }

    override fun onDonePressed(currentFragment: Fragment) {
        super.onDonePressed(currentFragment)
        val intent = Intent(this@SelectedLineOnboarding, SelectedLineActivity::class.java)
        intent.putExtra("caller", "onboarding")
        // Extras are copied after "caller" is set, so a "caller" key in the incoming intent
        // overwrites "onboarding".
        intent.putExtras(this@SelectedLineOnboarding.intent)
        startActivity(intent)
        // Finishing removes the onboarding screen from the back stack, so pressing Back does not
        // return to it.
        finish()
    }
}
