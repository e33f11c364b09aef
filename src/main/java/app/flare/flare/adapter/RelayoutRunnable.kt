/*
 * Requests a new layout of the held ConstraintLayout when run.
 */
package app.flare.flare.adapter

import android.support.constraint.ConstraintLayout

class RelayoutRunnable(private val layout: ConstraintLayout) : Runnable {
    override fun run() {
        layout.requestLayout()
    }
}
