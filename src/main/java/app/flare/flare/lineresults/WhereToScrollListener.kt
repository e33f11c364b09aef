/*
 * Scroll listener that tells the line search adapter which way the view is scrolling and fades
 * tvWhereTo in steps of 0.1. Each event scrolling down lowers the alpha, and each other event
 * raises it. The fade level lives in two FloatRefs shared with the creator, so it carries over
 * between events.
 */
package app.flare.flare.lineresults

import android.support.v4.widget.NestedScrollView

import app.flare.flare.adapter.LineSearchAdapter
import app.flare.flare.adapter.LineSearchAdapter.ScrollDirection
import kotlinx.android.synthetic.main.activity_lines_result.*
import kotlin.jvm.internal.Ref

internal class WhereToScrollListener(

        private val activity: LinesResultActivity,
        private val adapterRef: Ref.ObjectRef<*>,
        private val alphaTemp: Ref.FloatRef,
        private val alphaValue: Ref.FloatRef): NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        (adapterRef.element as LineSearchAdapter?)?.scrollDirection =
                if (scrollY > oldScrollY) ScrollDirection.BELOW else ScrollDirection.ABOVE
        // An event with no vertical change (scrollY equal to oldScrollY) falls to the else branch
        // and counts as scrolling up.
        if (scrollY > oldScrollY){
            alphaTemp.element = alphaValue.element - 0.1f
            // A step outside 0..1 is dropped, so from 0.05 the result -0.05 is rejected and alpha
            // stays at 0.05.
            if (alphaTemp.element >= 0){
                activity.tvWhereTo.alpha = alphaTemp.element
                alphaValue.element = alphaTemp.element
            }
        } else {
            alphaTemp.element = alphaValue.element + 0.1f
            if (alphaTemp.element <= 1 ){
                activity.tvWhereTo.alpha = alphaTemp.element
                alphaValue.element = alphaTemp.element
            }
        }
    }

}
