/*
 * Shows route lines in a RecyclerView, using filteredLines while it holds entries and mLines
 * otherwise. getItemCount, onBindViewHolder and the row click handler all make this same choice,
 * so positions stay consistent across them. clearFilter and updateHistory change state first and
 * then post the refresh through handler, so notifyDataSetChanged runs on a later message-loop
 * pass. A row click saves the line to tracking history and opens SelectedLineActivity. When
 * another line shares the name but has a different destination, that line is also passed along as
 * the opposite direction.
 */
package app.flare.flare.mainactivity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import app.flare.flare.R
import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.data.models.HistoryLine
import app.flare.flare.data.models.RouteObject
import app.flare.flare.selectedline.SelectedLineActivity
import java.util.ArrayList

class LinesAdapter(internal val mContext: FragmentActivity,
                   private val mode: Int,
                   internal val mLines: ArrayList<RouteObject>,
                   internal val allLines: List<RouteObject>,
                   private val mCacheLineCallback: SearchCallback,
                   internal val rvLinesResult: RecyclerView,
                   internal val vLinesAndPlacesSeparator: View)
    : RecyclerView.Adapter<LinesAdapter.LinesHolder>(), Filterable {


    companion object {
        private val TAG = "PlacesAutoCompleteAdapter"
    }

    /**
     * A non-empty list means a filter is in effect. An empty list means no filter, so a filter
     * that matches nothing shows the full mLines.
     */
    var filteredLines: ArrayList<RouteObject> = ArrayList()
    /**
     * Readable from outside, but written only through setReorderedRouteObjects.
     */
    var reorderedLines: List<RouteObject>? = null
        private set
    var filtering = false
    private var historyLines = ArrayList<HistoryLine>()
    /**
     * Handler() binds to the Looper of the thread that constructs the adapter, so posted refreshes
     * run on that thread.
     */
    val handler = Handler()


    /**
     * Each call builds a new RouteFilter bound to this adapter, so the only state shared between
     * filters is what they keep on the adapter.
     */
    override fun getFilter(): Filter {
        return RouteFilter(this)
    }

    /**
     * This uses the same rule as binding. For example, 3 filtered lines out of 40 gives 3 rows,
     * and an empty filteredLines gives 40.
     */
    public override fun getItemCount(): Int {
        if (filteredLines.isNotEmpty()) {
            return filteredLines.size
        } else
            return mLines.size
    }

    public override fun onCreateViewHolder(viewGroup: ViewGroup,
                                           mViewType: Int): LinesHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mView = mInflater.inflate(R.layout.line_item, viewGroup, false)
        return LinesHolder(mView)
    }


    /**
     * Emptying filteredLines switches the count and binding back to mLines. The refresh is posted
     * rather than called here.
     */
    fun clearFilter() {
        filteredLines?.clear()
        handler.post(NotifyRunnable(this@LinesAdapter))
    }

    /**
     * The given entries are copied into this adapter's own list, so later changes to the caller's
     * list do not reach it.
     */
    fun updateHistory(lines: ArrayList<HistoryLine>) {
        historyLines.clear()
        historyLines.addAll(lines)
        handler.post(NotifyDataSetChangedTask(this))
    }

    /**
     * The two branches mirror each other. They differ only in the source list, which is picked by
     * the same test as getItemCount, so mPosition is within range.
     */
    public override fun onBindViewHolder(mPredictionHolder: LinesHolder, mPosition: Int) {
        if (filteredLines.isNotEmpty()) {
            mPredictionHolder.itemView.findViewById<TextView>(R.id.tvTitle).text = filteredLines[mPosition].name
            mPredictionHolder.itemView.findViewById<ImageView>(R.id.ivLine).setImageResource(R.drawable.ic_directions_bus_black_24dp)
            // Both visibilities are set on every bind because holders are recycled. Without this,
            // a row reused from a live line would keep its GPS label.
            if(!filteredLines[mPosition].isLive){
                mPredictionHolder.itemView.findViewById<TextView>(R.id.tvIsLive).visibility = View.GONE
                mPredictionHolder.itemView.findViewById<ImageView>(R.id.ivLineNoGPS).visibility = View.VISIBLE

            }
            else{
                mPredictionHolder.itemView.findViewById<TextView>(R.id.tvIsLive).visibility = View.VISIBLE
                mPredictionHolder.itemView.findViewById<ImageView>(R.id.ivLineNoGPS).visibility = View.GONE
                // Live lines show a faint GPS label at 25% opacity instead of the no-GPS icon.
                mPredictionHolder.itemView.findViewById<TextView>(R.id.tvIsLive).text = "GPS"
                mPredictionHolder.itemView.findViewById<TextView>(R.id.tvIsLive).alpha = 0.25f
            }
            mPredictionHolder.itemView.findViewById<TextView>(R.id.tvDest).text = filteredLines[mPosition].destination
        } else {
            mPredictionHolder.itemView.findViewById<TextView>(R.id.tvTitle).text = mLines[mPosition].name
            mPredictionHolder.itemView.findViewById<ImageView>(R.id.ivLine).setImageResource(R.drawable.ic_directions_bus_black_24dp)
            if(!mLines[mPosition].isLive){
                mPredictionHolder.itemView.findViewById<TextView>(R.id.tvIsLive).visibility = View.GONE
                mPredictionHolder.itemView.findViewById<ImageView>(R.id.ivLineNoGPS).visibility = View.VISIBLE

            }
            else{
                mPredictionHolder.itemView.findViewById<TextView>(R.id.tvIsLive).visibility = View.VISIBLE
                mPredictionHolder.itemView.findViewById<ImageView>(R.id.ivLineNoGPS).visibility = View.GONE
                mPredictionHolder.itemView.findViewById<TextView>(R.id.tvIsLive).text = "GPS"
                mPredictionHolder.itemView.findViewById<TextView>(R.id.tvIsLive).alpha = 0.25f
            }

            mPredictionHolder.itemView.findViewById<TextView>(R.id.tvDest).text = mLines[mPosition].destination
        }
    }

    /**
     * This stores the given list reference as is; it does not copy it.
     */
    fun setReorderedRouteObjects(reorderedRouteObjects: List<RouteObject>) {
        reorderedLines = reorderedRouteObjects
    }

    /**
     * Ids equal positions, so a row's id changes whenever the shown list changes.
     */
    public override fun getItemId(mPosition: Int): Long {
        return mPosition.toLong()
    }


    /**
     * This is an inner class so onClick can reach the adapter's lists and mContext.
     */
    inner class LinesHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            // The whole row is the click target.
            itemView.setOnClickListener(this)
        }

        /**
         * The clicked line is looked up by adapterPosition in the filtered lines, or else in
         * allLines, whose start is the shown list; each bounds check keeps that index inside it.
         */
        public override fun onClick(mView: View?) {
            val allLines = if (filteredLines.isNotEmpty()) filteredLines else this@LinesAdapter.allLines
            val theIntent = Intent(mContext, SelectedLineActivity::class.java)
            var oppositeLineName: String? = null
            // The line is saved to history before any navigation happens, with null as the first
            // HistoryLine argument.
            if (allLines.size > adapterPosition) allLines[adapterPosition].let { TrackingRepository.instance.saveLine(mContext, HistoryLine(null, it.lineKey, it.name, it.destination)) }

            // A line with the same name but another destination is passed along as the opposite direction
            for (filterLine in allLines)
                // For example, with lines A→X and A→Y, clicking A→X sends A→Y's key, name and
                // destination as the opposite extras. Every such match calls startActivity with
                // its own extras.
                if (allLines.size > adapterPosition)
                    if (allLines[adapterPosition].name == filterLine.name) {
                        if (allLines[adapterPosition].destination != filterLine.destination) {
                            oppositeLineName = filterLine.name
                            // This extra uses a literal key, while the other extras use
                            // SelectedLineActivity constants.
                            theIntent.putExtra("selectedLineCollection", allLines[adapterPosition].lineKey)
                            theIntent.putExtra(SelectedLineActivity.selectedNameExtra, allLines[adapterPosition].name)
                            theIntent.putExtra(SelectedLineActivity.selectedDestinationExtra, allLines[adapterPosition].destination)
                            theIntent.putExtra(SelectedLineActivity.oppositeKeyExtra, filterLine.lineKey)
                            theIntent.putExtra(SelectedLineActivity.oppositeNameExtra, filterLine.name)
                            theIntent.putExtra(SelectedLineActivity.oppositeDestinationExtra, filterLine.destination)
                            mContext.startActivity(theIntent)
                            mContext.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out)
                        }
                    }

            // When no same-named line with another destination exists, only the selected line's
            // own three extras are sent.
            if (oppositeLineName == null)
                if (allLines.size > adapterPosition) {
                    theIntent.putExtra("selectedLineCollection", allLines[adapterPosition].lineKey)
                    theIntent.putExtra(SelectedLineActivity.selectedNameExtra, allLines[adapterPosition].name)
                    theIntent.putExtra(SelectedLineActivity.selectedDestinationExtra, allLines[adapterPosition].destination)
                    mContext.startActivity(theIntent)
                    mContext.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out)
                }
        }
    }
}
