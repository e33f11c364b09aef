// Stand-in for KotlinPleaseAnimate's please {} / PleaseAnim: animates each view to its expected state on ViewPropertyAnimator.
package com.github.florent37.kotlin.pleaseanimate

import android.view.View
import com.github.florent37.kotlin.pleaseanimate.core.Expectations

fun please(block: PleaseAnim.() -> Unit): PleaseAnim = PleaseAnim().apply(block)

class PleaseAnim {
    // Every animation runs for a fixed 300 ms in this stub, while the library's please accepts a
    // duration argument.
    private val duration = 300L
    private val expectations = LinkedHashMap<View, Expectations>()

    fun animate(view: View?, block: Expectations.() -> Unit) {
        if (view != null) {
            expectations.getOrPut(view) { Expectations() }.block()
        }
    }

    fun start(): PleaseAnim {
        for ((view, expected) in expectations) {
            expected.applyTo(view.animate().setDuration(duration)).start()
        }
        return this
    }
}
