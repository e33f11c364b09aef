/*
 * Forwards each checked change of a SwitchButton to the activity's handleTrackingSwitch, ignoring
 * which switch and which state.
 */
package app.flare.flare.mainactivity

import app.flare.flare.ui.SwitchButton

class SwitchCheckedListener internal constructor(private val activity: MainActivity) : SwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(p0: SwitchButton?, p1: Boolean) {
        activity.handleTrackingSwitch()
    }
}
