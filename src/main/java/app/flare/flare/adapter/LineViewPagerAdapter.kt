/*
 * Supplies one page per live line of a single LineCollection, each showing the line's name and
 * destination, plus a live marker when the collection is online. Tapping a page posts a
 * LineChoiceModel for that line on the default EventBus, so subscribers receive the choice without
 * holding a reference to this adapter.
 */
package app.flare.flare.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.flare.flare.R
import app.flare.flare.data.models.LineChoiceModel
import app.flare.flare.data.models.LineCollection
import app.flare.flare.utils.MapOverlayHelper

import com.appsee.Appsee

import org.greenrobot.eventbus.EventBus

class LineViewPagerAdapter(
        private val context: Context,
        private var lineCollection: LineCollection) : PagerAdapter() {

    companion object {
        val selectedLineKey = "selectedLineKey"
    }

    /**
     * Inflates a new view per page and returns that view itself as the page key, so
     * isViewFromObject compares by identity and destroyItem casts the key back to a View.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val itemView = LayoutInflater.from(container.context).inflate(R.layout.bus_tracking_viewpager_item, container, false)
        val tvName = itemView.findViewById<TextView>(R.id.item_txt_title)
        val tvDestination = itemView.findViewById<TextView>(R.id.tvDestination)
        val ivLive = itemView.findViewById<ImageView>(R.id.iv_live)
        tvName.text = lineCollection.liveLines[position].name
        tvDestination.text = lineCollection.liveLines[position].destination

        if (lineCollection.isOnline) {

            if(ivLive.visibility != View.VISIBLE) {

                ivLive.visibility = View.VISIBLE

            }

        }

        itemView.setOnClickListener(LineClickListener(this, position))

        container.addView(itemView)

        return itemView

    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return lineCollection.liveLines.size
    }

    /**
     * Holds the adapter and the page position and reads the collection when the click happens;
     * before posting, it clears MapOverlayHelper.currentLocationOptions, and afterwards it records
     * the "select_line" event with Appsee.
     */
    private class LineClickListener(private val adapter: LineViewPagerAdapter, private val position : Int) : View.OnClickListener {

        override fun onClick(view: View?) {

            MapOverlayHelper.currentLocationOptions = null

            EventBus.getDefault().post(LineChoiceModel(adapter.lineCollection, position, adapter.lineCollection.liveLines[position]))

            Appsee.addEvent("select_line")

        }

    }
}
