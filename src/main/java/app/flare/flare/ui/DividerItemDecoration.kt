/*
 * Draws a divider drawable below each visible child of a RecyclerView, spanning the list's width
 * inside its left and right padding.
 */
package app.flare.flare.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView

import app.flare.flare.R

class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val divider: Drawable

    init {
        divider = context.resources.getDrawable(R.drawable.line_divider)
    }

    /**
     * Runs after the items are drawn, so each divider is painted on top of them.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val itemCount = parent.adapter!!.itemCount
        for (i in 0..itemCount - 1) {
            // The loop runs to the adapter's item count, but getChildAt only covers attached
            // children, so indices past the last one give null and are skipped.
            val child = parent.getChildAt(i) ?: continue

            val params = child.layoutParams as RecyclerView.LayoutParams

            // With a child bottom of 200, a bottom margin of 8 and a divider height of 2, the
            // divider fills 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}
