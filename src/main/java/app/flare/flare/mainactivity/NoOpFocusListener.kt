/*
 * A single shared listener that ignores every focus change it receives.
 */
package app.flare.flare.mainactivity

import android.view.View

internal object NoOpFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(p0: View, p1: Boolean) {}
}
