/*
 * Builds the first onboarding slide from its layout. attachToRoot is false because the fragment
 * manager adds the view to the container itself; onDestroyView only calls super.
 */
package app.flare.flare.selectedline

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.flare.flare.R

class OnboardingOneFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.onboarding_1_selected_line, container, false)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }
}
