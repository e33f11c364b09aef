/*
 * Shows a growing list of links by name and passes clicks to an optional listener. Callers add
 * rows through addLink, which appends and notifies the insertion. Each holder reports its current
 * adapter position and link to the listener.
 */
package app.flare.flare.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.flare.flare.R
import app.flare.flare.data.models.Link

class LinkAdapter(
        private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While null, clicks on rows do nothing.
     */
    private var itemClickListener: OnItemClickListener? = null
    /**
     * addLink is the path in this adapter that both changes the list and notifies the
     * RecyclerView.
     */
    val links: MutableList<Link> = ArrayList()

    override fun getItemCount(): Int {
        return links.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvLink).text = links[position].name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.link_item, parent, false)
        return ViewHolder(view)
    }




    /**
     * Inner, so that it can read itemClickListener and links from the adapter.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Uses adapterPosition at click time, not the position from bind time.
         */
        override fun onClick(view: View?) {
            if (itemClickListener != null) {
                itemClickListener!!.onItemClick(view!!, adapterPosition, links[adapterPosition])
            }
        }
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun addLink(link: Link){
        links.add(link)
        // The new link is last. For example, a list of 3 becomes 4, and index 3 is notified.
        notifyItemInserted(links.size - 1)

    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, link: Link)
    }


}
