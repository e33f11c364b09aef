/*
 * When run, measures the activity's llMain layout, passing MATCH_PARENT as the width argument and
 * WRAP_CONTENT as the height argument.
 */
package app.flare.flare.mainactivity

import android.view.ViewGroup
import android.widget.LinearLayout
import app.flare.flare.R

internal class MeasureLayoutRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.findViewById<LinearLayout>(R.id.llMain).measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
