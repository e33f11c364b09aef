/*
 * Shows the third page of the app intro. onCreateView inflates app_intro3 with attachToRoot false,
 * because the fragment manager adds the returned view to the container itself. The other two
 * lifecycle overrides only call through to the superclass.
 */
package app.flare.flare.mainactivity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.flare.flare.R

class IntroThirdFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.app_intro3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
