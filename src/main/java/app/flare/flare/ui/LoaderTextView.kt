/*
 * Gives an empty TextView the look of a light grey rectangle that fills its padded area and pulses
 * in alpha. onDraw starts the animator the first time it draws empty text and cancels it once text
 * is present. Each animation frame invalidates the view, so onDraw runs again. resetLoader clears
 * the text to bring the loading look back, and detaching from the window stops the animator.
 */
package app.flare.flare.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * TextView that draws a pulsing grey bar in place of its text while the text is empty.
 */
class LoaderTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }

    /**
     * Alpha swings between 60 and 160 out of 255, 750 ms each way, and repeats until cancelled.
     */
    private val pulse = ValueAnimator.ofInt(60, 160).apply {
        duration = 750
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { invalidate() }
    }

    /**
     * Clears the text, so the loading bar shows again.
     */
    fun resetLoader() {
        text = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (text.isNullOrEmpty()) {
            if (!pulse.isStarted) pulse.start()
            // Before the first frame animatedValue may not be an Int yet, so the low end of the
            // pulse, 60, is used.
            paint.alpha = pulse.animatedValue as? Int ?: 60
            canvas.drawRect(paddingLeft.toFloat(), paddingTop.toFloat(),
                    (width - paddingRight).toFloat(), (height - paddingBottom).toFloat(), paint)
        } else {
            // Cancelling while text shows stops the update listener from invalidating the view for
            // nothing.
            pulse.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        pulse.cancel()
        super.onDetachedFromWindow()
    }
}
