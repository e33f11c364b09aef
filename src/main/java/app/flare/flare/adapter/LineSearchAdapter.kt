/*
 * Binds line search results into a list. Each row shows the line name and destination and a GPS or
 * no-GPS marker, and it is dimmed when the route is not live. It also gets a horizontal list of
 * step icons and a click listener that opens the selected line. Rows slide in from the direction
 * stored in scrollDirection.
 */
package app.flare.flare.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import app.flare.flare.R
import app.flare.flare.data.models.RouteObject
import app.flare.flare.data.models.RoutesItem

/**
 * routes holds the rows shown. allRouteObjects is the full set that LineResultClickListener searches
 * for a line with the same name and another destination.
 */
class LineSearchAdapter(
        private val context: Context,
        val routes: List<RoutesItem>,
        val allRouteObjects: ArrayList<RouteObject>
) : RecyclerView.Adapter<LineSearchAdapter.ViewHolder>() {
    /**
     * Read at bind time by applySlideAnimation: BELOW uses slide_from_below, anything else uses
     * slide_from_above.
     */
    var scrollDirection: ScrollDirection = ScrollDirection.BELOW

    override fun getItemCount(): Int {
        return routes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_for_lines_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvSearchLineName).text = routes[position].name
        holder.itemView.findViewById<TextView>(R.id.tvSearchLineDestination).text = routes[position].destination

        // Both branches set every visibility and alpha, because recycled rows would otherwise keep
        // the previous route's state.
        if (!routes[position].isLive) {
            holder.itemView.findViewById<TextView>(R.id.tvGPS).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivSearchLineNoGPS).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvSearchLineName).alpha = 0.25f
            holder.itemView.findViewById<TextView>(R.id.tvSearchLineDestination).alpha = 0.25f
            holder.itemView.findViewById<TextView>(R.id.tvSearchLineTo).alpha = 0.25f
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvGPS).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivSearchLineNoGPS).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvGPS).setTextColor(Color.GREEN)
            holder.itemView.findViewById<TextView>(R.id.tvSearchLineName).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.tvSearchLineDestination).alpha = 1f
            holder.itemView.findViewById<TextView>(R.id.tvSearchLineTo).alpha = 1f
        }


        // Each bind creates a new horizontal layout manager and a new StepAdapter over this
        // route's steps.
        holder.itemView.findViewById<RecyclerView>(R.id.rvSearchLineSteps).layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
        holder.itemView.findViewById<RecyclerView>(R.id.rvSearchLineSteps).adapter = StepAdapter(holder.itemView.context, routes[position].steps)

        // A fresh listener captures the position bound here. LineResultClickListener reads routes
        // and allRouteObjects through this adapter.
        holder.itemView.setOnClickListener(LineResultClickListener(holder.itemView, this, position))

        applySlideAnimation(holder.itemView)

    }


    /**
     * A view that already holds an animation is left alone, so rebinding does not replace it. The
     * loaded animation is set on the view and not started here.
     */
    private fun applySlideAnimation(view: View) {
        if (view.animation == null) {


            val direction = if (scrollDirection == ScrollDirection.BELOW) R.anim.slide_from_below else R.anim.slide_from_above
            val animation = AnimationUtils.loadAnimation(view.context, direction)
            view.animation = animation

        }
    }


    /**
     * Holds no view references, so every bind looks its views up again through itemView.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    enum class ScrollDirection {
        ABOVE,
        BELOW
    }
}
