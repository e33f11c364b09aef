/*
 * Shows each Bus's message in a RecyclerView row and enlarges the text of the row whose Bus is
 * checked. updateBuses merges incoming buses by markerId, replacing matches in place and appending
 * the rest, while clearBuses empties the list. Each row's ViewHolder handles its own clicks: it
 * restyles the previous and clicked rows, moves the isChecked flag between their buses, records
 * selectedPosition and then forwards the click to the registered listener. Binding reads isChecked
 * while clicks write it, so both must stay in step with selectedPosition.
 */
package app.flare.flare.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.flare.flare.R
import app.flare.flare.data.models.Bus
import app.flare.flare.ui.LoaderTextView

import java.util.ArrayList
import java.util.HashMap

class VerticalEtaAdapter(private val mContext: Context,
                         private val mRecyclerView: RecyclerView,
                         private val selectedLineEtasViewpagerAdapter: EtaPagerAdapter): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val buses : MutableList<Bus> = ArrayList()
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Starts at 0, the first row, before any click; updateBuses and clearBuses never adjust it, so
     * it can point past the end of the list.
     */
    private var selectedPosition = 0
    private var scrollDirection = ScrollDirection.LEFT
    private val busesByMarkerId: HashMap<String, Bus> = HashMap()

    enum class ScrollDirection {
        RIGHT, LEFT
    }

    override fun getItemCount(): Int {
        return buses.size
    }

    /**
     * Checked buses get 20sp text and unchecked ones 15sp, with the same color in both branches.
     * Recycled rows rely on isChecked here, so a click must update the flag as well as the visible
     * view.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<LoaderTextView>(R.id.tvEtaH).text = buses[position].message
        if(buses[position].isChecked){
            holder.itemView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
            holder.itemView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
        } else {
            holder.itemView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            holder.itemView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vertical_eta, parent, false)
        return ViewHolder(view)
    }

    fun setItemClickListener(mItemClickListener: OnItemClickListener){
        this.itemClickListener = mItemClickListener
    }

    fun getItemClickListener() : OnItemClickListener? {
        return itemClickListener
    }

    fun getSelectedPosition() : Int {
        return selectedPosition
    }

    fun setSelectedPosition(selectedPosition: Int){
        this.selectedPosition = selectedPosition
    }

    // Replaces buses already listed (keeping their checked state) and appends new ones
    fun updateBuses(buses: List<Bus>) {
        // Each incoming bus is matched by markerId and only the first match is replaced. For
        // example, with [A(id1, checked), B(id2)] and input [A2(id1), C(id3)], the list becomes
        // [A2(checked), B, C], with a change notified at 0 and an insert at 2. An unchecked old
        // entry leaves the incoming bus's own flag as it is.
        for(bus in buses){
            val etasMatchingId = ArrayList<Bus>()
            for(currentBus in this.buses){
                if(currentBus.markerId == bus.markerId)
                    etasMatchingId.add(currentBus)
            }
            if(etasMatchingId.isNotEmpty()){
                val position = this.buses.indexOf(etasMatchingId[0])
                if(etasMatchingId[0].isChecked)
                    bus.isChecked = true
                this.buses[position] = bus
                notifyItemChanged(position)
                continue
            }
            this.buses.add(bus)
            notifyItemInserted(this.buses.size-1)
        }
    }

    interface OnItemClickListener{
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Returns the adapter's own list, so the click handler's isChecked writes through it reach the
     * data that onBindViewHolder reads.
     */
    fun getBuses(): List<Bus>{
        return buses
    }

    /**
     * The data-set notification redraws every row, but selectedPosition keeps its old value.
     */
    fun clearBuses(){
        buses.clear()
        this.notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener{

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * There are three cases: re-clicking the selected row, switching from a selected row that
         * is still on screen, and switching from one that has scrolled off.
         */
        override fun onClick(view: View?) {
            if(adapterPosition == getSelectedPosition()){
                val selectedView = mRecyclerView.findViewHolderForAdapterPosition(getSelectedPosition())!!.itemView
                selectedView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
                selectedView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                // The bounds check guards against a selectedPosition left past the end after
                // clearBuses or a shorter list.
                if(getSelectedPosition() < getBuses().size)
                    getBuses()[getSelectedPosition()].isChecked = true

                setSelectedPosition(adapterPosition)
            }else if(mRecyclerView.findViewHolderForAdapterPosition(getSelectedPosition()) != null){
                val selectedView = mRecyclerView.findViewHolderForAdapterPosition(getSelectedPosition())!!.itemView
                selectedView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
                selectedView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                if(getSelectedPosition() < getBuses().size)
                    getBuses()[getSelectedPosition()].isChecked = false

                val clickedView = mRecyclerView.findViewHolderForAdapterPosition(adapterPosition)!!.itemView
                clickedView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
                clickedView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                if(adapterPosition < getBuses().size)
                    getBuses()[adapterPosition].isChecked = true

                setSelectedPosition(adapterPosition)
            }else {
                val clickedView = mRecyclerView.findViewHolderForAdapterPosition(adapterPosition)!!.itemView
                clickedView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
                clickedView.findViewById<LoaderTextView>(R.id.tvEtaH).setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                if(adapterPosition < getBuses().size)
                    getBuses()[adapterPosition].isChecked = true
                if(getSelectedPosition() < getBuses().size)
                    getBuses()[getSelectedPosition()].isChecked = false
                notifyItemChanged(getSelectedPosition())
                setSelectedPosition(adapterPosition)
            }

            // The listener runs after the selection state is updated, so getSelectedPosition
            // already returns the clicked position.
            if(getItemClickListener() != null)
                getItemClickListener()!!.onItemClick(view!!, adapterPosition)
        }
    }

}
