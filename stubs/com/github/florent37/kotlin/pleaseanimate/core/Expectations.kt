// Stand-in for KotlinPleaseAnimate's Expectations: the scale and alpha a view should end at.
package com.github.florent37.kotlin.pleaseanimate.core

import android.view.ViewPropertyAnimator

class Expectations {
    private var scaleX: Float? = null
    private var scaleY: Float? = null
    private var alpha: Float? = null

    fun scale(scaleX: Float, scaleY: Float) {
        this.scaleX = scaleX
        this.scaleY = scaleY
    }

    fun alpha(alpha: Float) {
        this.alpha = alpha
    }

    internal fun applyTo(animator: ViewPropertyAnimator): ViewPropertyAnimator {
        scaleX?.let { animator.scaleX(it) }
        scaleY?.let { animator.scaleY(it) }
        alpha?.let { animator.alpha(it) }
        return animator
    }
}
