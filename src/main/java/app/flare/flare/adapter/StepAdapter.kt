/*
 * Shows a route's steps as a row of images. Each position's img is loaded by Glide into the ivStep
 * view of the inflated step item.
 */
package app.flare.flare.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import app.flare.flare.R
import app.flare.flare.data.models.RoutesItem

import com.bumptech.glide.Glide

class StepAdapter(
        private val context: Context,
        private val steps: List<RoutesItem.Step>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return steps.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading into the same ImageView again makes Glide replace that view's earlier request,
        // which keeps recycled rows from showing stale images.
        Glide.with(context)
                .load(steps[position].img)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivStep))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.step_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Keeps no references; ivStep is found on each bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
