/*
 * Checking the box subscribes the presenter to the stored line key, and unchecking unsubscribes
 * it.
 */
package app.flare.flare.adapter

import android.widget.CompoundButton

class SecondPageSelectLineCheckListener(
        private val screen: EtaPagerAdapter,
        private val key: String
) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) screen.presenter.subscribeToLine(key) else screen.presenter.unsubscribeFromLine(key)
    }

}
