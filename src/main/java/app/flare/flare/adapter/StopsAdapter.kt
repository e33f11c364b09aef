/*
 * Shows bus stop names in a RecyclerView, one inflated row per stop. setStops only swaps the list
 * reference; the adapter sends no change notification itself. Row 0 is restyled at bind time, with
 * icon size, margin and name height computed from the system display density. Tapping any row
 * shows a toast with its position.
 */
package app.flare.flare.adapter

import android.content.res.Resources
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.flare.flare.R
import app.flare.flare.data.models.ETAResponse

class StopsAdapter(mContext: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val activity: FragmentActivity = mContext;
    private var stops: List<ETAResponse.BusStop> = ArrayList()

    override fun getItemCount(): Int {
        return stops.size
    }

    // The first row has its own view type, so its styled holder is never reused for a later row.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Sizes scale with density. For example, at density 2.0 the icon is 60 px wide, the start
        // margin is 20 px and the name is 80 px tall.
        if (position == 0) {
            holder.itemView.findViewById<ImageView>(R.id.ivStop).setImageResource(R.drawable.stop_circle)
            // Density comes from the system resources, not from the activity's context.
            var system = Resources.getSystem()
            var density = system.displayMetrics.density
            holder.itemView.findViewById<ImageView>(R.id.ivStop).layoutParams.width = (30 * density).toInt()
            var layoutParams: ViewGroup.MarginLayoutParams =  holder.itemView.findViewById<LinearLayout>(R.id.llStop).layoutParams as ViewGroup.MarginLayoutParams
            // marginStart exists from API 17. Older versions fall back to leftMargin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.marginStart =  ((10 * density).toInt())
            } else {
                layoutParams.leftMargin =  (10 * density).toInt()
            }
            holder.itemView.findViewById<ImageView>(R.id.ivStop).setScaleType(ImageView.ScaleType.FIT_END);
            var nameLayoutParams = holder.itemView.findViewById<TextView>(R.id.tvStopName).layoutParams
            nameLayoutParams.height = (40 * density).toInt()
            holder.itemView.findViewById<TextView>(R.id.tvStopName).setLayoutParams(nameLayoutParams)
            holder.itemView.findViewById<TextView>(R.id.tvStopName).requestLayout()
        }
        // The toast shows the position captured when this row was bound.
        holder.itemView.setOnClickListener { Toast.makeText(activity, "i'm position " + position, Toast.LENGTH_LONG).show() }
        holder.itemView.findViewById<TextView>(R.id.tvStopName).text = stops.get(position).name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var itemView: View = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selected_line_stops_item, parent, false);

        // The holder caches no child views, so every bind looks them up again with findViewById.
        return ViewHolder(itemView)
    }

    fun setStops(stops: List<ETAResponse.BusStop>) {
        this.stops = stops
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
