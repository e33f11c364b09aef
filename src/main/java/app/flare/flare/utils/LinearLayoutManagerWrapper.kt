/*
 * A LinearLayoutManager with predictive item animations turned off, so RecyclerView runs only
 * simple animations when items change; it exposes only the context and the four-argument XML
 * constructors.
 */
package app.flare.flare.utils

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet

class LinearLayoutManagerWrapper : LinearLayoutManager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
