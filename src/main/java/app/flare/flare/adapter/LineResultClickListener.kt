/*
 * Opens SelectedLineActivity for the tapped search result. If the full route set holds a route
 * with the same name but another destination, that route is passed as the opposite line; otherwise
 * only the selected line's extras are sent.
 */
package app.flare.flare.adapter

import android.content.Intent
import android.view.View

import app.flare.flare.selectedline.SelectedLineActivity
import app.flare.flare.utils.MapOverlayHelper

class LineResultClickListener(private val itemView: View,
                              private val adapter: LineSearchAdapter,
                              private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        var oppositeName: String? = null

        val intent = Intent(itemView.context, SelectedLineActivity::class.java)

        // A route with the same name but another destination is passed along as the opposite line
        for (route in adapter.allRouteObjects) {
            // Example: the tapped row is "12" to North, and a route "12" to South matches, so it
            // becomes the opposite line.
            if (adapter.routes[position].name == route.name && adapter.routes[position].destination != route.destination) {
                oppositeName = route.name

                // Cleared only on this opposite-line path, not on the single-line path below.
                MapOverlayHelper.currentLocationOptions = null

                intent.putExtra("selectedLineCollection", adapter.routes[position].key)

                intent.putExtra(SelectedLineActivity.selectedNameExtra, adapter.routes[position].name)
                intent.putExtra(SelectedLineActivity.selectedDestinationExtra, adapter.routes[position].destination)

                intent.putExtra(SelectedLineActivity.oppositeKeyExtra, route.lineKey)
                intent.putExtra(SelectedLineActivity.oppositeNameExtra, route.name)
                intent.putExtra(SelectedLineActivity.oppositeDestinationExtra, route.destination)

                itemView.context.startActivity(intent)
                // Only the first matching route is used.
                break
            }
        }
        // Returns here because that branch has already started the activity, which avoids a second
        // launch.
        if (oppositeName !== null) return



        intent.putExtra("selectedLineCollection", adapter.routes[position].key)

        intent.putExtra(SelectedLineActivity.selectedNameExtra, adapter.routes[position].name)
        intent.putExtra(SelectedLineActivity.selectedDestinationExtra, adapter.routes[position].destination)

        itemView.context.startActivity(intent)


    }


}
