/*
 * Defers a LinesAdapter refresh by posting a ChangeNotifier to the adapter's handler.
 */
package app.flare.flare.mainactivity

import android.widget.Filter

class FilterTask(internal val filter: RouteFilter) : Runnable {
    override fun run() {
        filter.owner.handler.post(ChangeNotifier(this))
    }
}
