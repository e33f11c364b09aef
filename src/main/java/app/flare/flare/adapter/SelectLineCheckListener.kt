/*
 * Ties a checkbox to the presenter: checked subscribes to the stored key, and unchecked
 * unsubscribes it.
 */
package app.flare.flare.adapter

import android.widget.CompoundButton

class SelectLineCheckListener(
        private val screen: EtaPagerAdapter,
        private val key: String
) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        if (isChecked) screen.presenter.subscribeToLine(key) else screen.presenter.unsubscribeFromLine(key)
    }

}
