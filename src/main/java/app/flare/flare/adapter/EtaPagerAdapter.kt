/*
 * Supplies a ViewPager with pages that each hold a title, three loading placeholders, a bus ETA
 * list, a "not launched" text, a notify checkbox and a buses card. instantiateItem inflates every
 * page from one layout, but it stores views and a VerticalEtaAdapter only for positions 0 and 1,
 * in the matching "first" or "second" fields. Most update methods read viewPager.currentItem and
 * change only that page's fields. Until that page has been instantiated, their null-safe calls do
 * nothing; clearAdapters alone acts on both pages. Row clicks in either list are forwarded to the
 * presenter.
 */
package app.flare.flare.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.flare.flare.R
import app.flare.flare.data.models.Bus
import app.flare.flare.selectedline.SelectedLineActivity
import app.flare.flare.selectedline.SelectedLinePresenter
import app.flare.flare.ui.LoaderTextView

/**
 * The adapter passes itself to each VerticalEtaAdapter, both as a constructor argument and as its
 * item click listener. The page count is fixed when the adapter is built.
 */
class EtaPagerAdapter(mContext: Context, numberOfPages: Int, vpSelectedLine: ViewPager, mPresenter: SelectedLinePresenter):
    PagerAdapter(), SelectedLineActivity.UpdateVpSelectedLine, VerticalEtaAdapter.OnItemClickListener {

    internal val context = mContext;

    internal val viewPager: ViewPager = vpSelectedLine

    internal val presenter = mPresenter;

    private val numberOfPages = numberOfPages

    /**
     * Stays null until position 0 is instantiated. Every call on it is null-safe, so updates sent
     * before then are dropped.
     */
    private var firstEtaAdapter: VerticalEtaAdapter? = null

    /**
     * Callers can read this view but cannot replace it. It is assigned from the page's
     * LoaderTextView in instantiateItem.
     */
    var firstTitleView: TextView? = null
        private set

    private var firstLoading1: LoaderTextView? = null

    private var firstLoading2: LoaderTextView? = null

    private var firstLoading3: LoaderTextView? = null

    private var firstNotLaunchedText: TextView? = null

    private var secondNotLaunchedText: TextView? = null

    var firstEtaList: RecyclerView? = null
        private set

    var firstNotifyCheckBox: AppCompatCheckBox? = null
        private set

    var secondNotifyCheckBox: AppCompatCheckBox? = null
        private set

    var firstBusesCard: CardView? = null
        private set

    var secondBusesCard: CardView? = null
        private set

    private var secondEtaAdapter: VerticalEtaAdapter? = null

    var secondTitleView: TextView? = null
        private set

    private var secondLoading1: LoaderTextView? = null

    private var secondLoading2: LoaderTextView? = null

    private var secondLoading3: LoaderTextView? = null

    var secondEtaList: RecyclerView? = null
        private set

    private lateinit var title: String

    private lateinit var arrowText: String

    /**
     * Holds the list from the most recent showBuses call, whichever page that call targeted.
     */
    private var buses: MutableList<Bus>? = null

    /**
     * The object is the View returned by instantiateItem, so the cast holds. Only the view is
     * removed; the stored fields keep their references.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return numberOfPages
    }

    /**
     * The page is inflated with attachToRoot false and added to the container below. The view
     * itself is returned, which isViewFromObject then matches by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var parentView: View

        val inflater = LayoutInflater.from(container.context)
        parentView = inflater.inflate(R.layout.selectedline_viewpager_etas_item, container, false)

        if (position == 0) {
            firstTitleView = parentView.findViewById<LoaderTextView>(R.id.tvLineNameAndArrowAndDestination)
            firstLoading1 = parentView.findViewById(R.id.tvLoading1)
            firstLoading2 = parentView.findViewById(R.id.tvLoading2)
            firstLoading3 = parentView.findViewById(R.id.tvLoading3)
            firstNotLaunchedText = parentView.findViewById(R.id.tvLineNotLaunchedText)
            firstNotifyCheckBox = parentView.findViewById(R.id.cbNotifyMe)
            firstBusesCard = parentView.findViewById(R.id.cvBusesViewPager)
            firstEtaList = parentView.findViewById(R.id.rvEta)
            val layoutManager = LinearLayoutManager(this.context)
            // The !! throws if the inflated layout has no rvEta view.
            firstEtaAdapter = VerticalEtaAdapter(this.context, firstEtaList!!, this)
            firstEtaAdapter?.setItemClickListener(this)
            firstEtaList?.adapter = firstEtaAdapter
            firstEtaList?.layoutManager = layoutManager

        }

        // Uses the same layout as position 0. Positions 2 and above are inflated and shown, but no
        // references to their views are kept.
        if (position == 1) {
            secondTitleView = parentView.findViewById<LoaderTextView>(R.id.tvLineNameAndArrowAndDestination)
            secondLoading1 = parentView.findViewById(R.id.tvLoading1)
            secondLoading2 = parentView.findViewById(R.id.tvLoading2)
            secondLoading3 = parentView.findViewById(R.id.tvLoading3)
            secondNotLaunchedText = parentView.findViewById(R.id.tvLineNotLaunchedText)
            secondNotifyCheckBox = parentView.findViewById(R.id.cbNotifyMe)
            secondBusesCard = parentView.findViewById(R.id.cvBusesViewPager)
            secondEtaList = parentView.findViewById(R.id.rvEta)
            val layoutManager = LinearLayoutManager(this.context)
            secondEtaAdapter = VerticalEtaAdapter(this.context, secondEtaList!!, this)
            secondEtaAdapter?.setItemClickListener(this)
            secondEtaList?.adapter = secondEtaAdapter
            secondEtaList?.layoutManager = layoutManager

        }
        container.addView(parentView)

        return parentView
    }

    /**
     * Each call registers a new global layout listener on the current page's list. Page 0 gets
     * FirstItemClickLayoutListener and page 1 gets SecondItemClickLayoutListener.
     */
    fun attachLayoutListener() {
        val position = viewPager.currentItem
        if (position == 0) {
            firstEtaList?.viewTreeObserver?.addOnGlobalLayoutListener(
                FirstItemClickLayoutListener(this)
            )
        }
        if (position == 1) {
            secondEtaList?.viewTreeObserver?.addOnGlobalLayoutListener(
                SecondItemClickLayoutListener(this)
            )
        }
    }

    /**
     * Passing false changes nothing. Views hidden by an earlier true call stay hidden.
     */
    fun setNotLaunched(notLaunched: Boolean) {
        val position = viewPager.currentItem
        if (notLaunched) {
            if (position == 0) {
                firstEtaList?.visibility = View.GONE
                firstNotifyCheckBox?.visibility = View.GONE
                firstNotLaunchedText?.visibility = View.VISIBLE
            }
            if (position == 1) {
                secondEtaList?.visibility = View.GONE
                secondNotifyCheckBox?.visibility = View.GONE
                secondNotLaunchedText?.visibility = View.VISIBLE
            }
        }
    }



    /**
     * Both adapters are emptied before the current page gets the new list. The current page's
     * loaders are hidden, while the other page's loaders are shown and reset, so that page reads
     * as loading until it gets its own data. For example, with currentItem 1, the second loaders
     * go GONE, the first loaders turn VISIBLE and restart, and only secondEtaAdapter receives
     * busesList.
     */
    fun showBuses(busesList: MutableList<Bus>) {
        clearAdapters()
        this.buses = busesList
        val position = viewPager.currentItem

        if (position == 0) {
            // firstLoading1 serves as the check that page 0 has been built. The other two loaders
            // are assumed to exist with it.
            if (firstLoading1 != null) {
                firstLoading1?.let { it.visibility = View.GONE }
                firstLoading2?.let { it.visibility = View.GONE }
                firstLoading3?.let { it.visibility = View.GONE }
                if (secondLoading1 != null) {
                    secondLoading1?.let { it.visibility = View.VISIBLE }
                    secondLoading2?.let { it.visibility = View.VISIBLE }
                    secondLoading3?.let { it.visibility = View.VISIBLE }
                    secondLoading1?.let { it.resetLoader() }
                    secondLoading2?.let { it.resetLoader() }
                    secondLoading3?.let { it.resetLoader() }
                }
            }

            firstEtaAdapter?.updateBuses(busesList)
            attachBusesLayoutListener(busesList)
        }
        if (position == 1) {
            if (secondLoading1 != null) {
                secondLoading1?.let { it.visibility = View.GONE }
                secondLoading2?.let { it.visibility = View.GONE }
                secondLoading3?.let { it.visibility = View.GONE }
                if (firstLoading1 != null) {
                    firstLoading1?.let { it.visibility = View.VISIBLE }
                    firstLoading2?.let { it.visibility = View.VISIBLE }
                    firstLoading3?.let { it.visibility = View.VISIBLE }
                    firstLoading1?.let { it.resetLoader() }
                    firstLoading2?.let { it.resetLoader() }
                    firstLoading3?.let { it.resetLoader() }
                }

            }

            secondEtaAdapter?.updateBuses(busesList)
            attachBusesLayoutListener(busesList)
        }

    }

    /**
     * Scales by densityDpi over the 160 dpi baseline. For example, at 480 dpi a value of 10 dp
     * gives 10 × 3 = 30 px.
     */
    internal fun dpToPixels(dipValue: Float): Float {
        val resources = context.resources
        val dm = resources.displayMetrics
        return dipValue * (dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
    }


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * The position is the row tapped inside a VerticalEtaAdapter list, not the pager page.
     */
    override fun onItemClick(view: View, position: Int) {
        presenter.showPage(position)
    }

    /**
     * Both checkboxes are hidden first, then only the current page's box may be shown again. With
     * an empty lineId the box is shown but gets no listener.
     */
    fun setNotifyMe(notifyMe: Boolean, lineId: String) {
        // Both boxes were just hidden, so the visibility checks below pass for any existing box.
        // As a result, the listener is replaced on every call with a non-empty lineId.
        val position = viewPager.currentItem
        secondNotifyCheckBox?.visibility = View.GONE
        firstNotifyCheckBox?.visibility = View.GONE

        if (notifyMe) {
            if (position == 0) {
                if (firstNotifyCheckBox == null || firstNotifyCheckBox!!.visibility != View.VISIBLE) {
                    firstNotifyCheckBox?.visibility = View.VISIBLE
                    if (lineId != "") {
                        firstNotifyCheckBox?.setOnCheckedChangeListener(
                            SelectLineCheckListener(this, lineId)
                        )
                    }
                }
            }
            if (position == 1) {
                if (secondNotifyCheckBox == null || secondNotifyCheckBox!!.visibility != View.VISIBLE) {
                    secondNotifyCheckBox?.visibility = View.VISIBLE
                    if (lineId != "") {
                        // Page 1 gets SecondPageSelectLineCheckListener, while page 0 gets
                        // SelectLineCheckListener.
                        secondNotifyCheckBox?.setOnCheckedChangeListener(
                            SecondPageSelectLineCheckListener(this, lineId)
                        )
                    }
                }
            }
        } else {
            if (position == 0) {
                if (firstNotifyCheckBox == null || firstNotifyCheckBox!!.visibility != View.GONE) {
                    firstNotifyCheckBox?.visibility = View.GONE
                }
            }
            if (position == 1) {
                if (secondNotifyCheckBox == null || secondNotifyCheckBox!!.visibility != View.GONE) {
                    secondNotifyCheckBox?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Page 0 gets ExpandHeightListener and page 1 gets ResizeHeightListener, each built with the
     * given list. Each call adds another listener.
     */
    fun attachBusesLayoutListener(buses: MutableList<Bus>) {
        val position = viewPager.currentItem
        if (position == 0){
            firstEtaList?.viewTreeObserver?.addOnGlobalLayoutListener(
                ExpandHeightListener(this, buses)
            )
        }
        if (position == 1){
            secondEtaList?.viewTreeObserver?.addOnGlobalLayoutListener(
                ResizeHeightListener(this, buses)
            )
        }
    }

    /**
     * The title is the name, then the arrow string resource, then the destination. For example,
     * "12" and "Center" become "12" + arrow + "Center". The result is kept in the title field and
     * shown only on the current page.
     */
    fun setTitle(name: String, destination: String) {
        val position = viewPager.currentItem
        arrowText = context.resources.getString(R.string.arrow)
        title = "$name$arrowText$destination"
        if (position == 0)  { firstTitleView?.text = title }
        if (position == 1)  { secondTitleView?.text = title }
    }

    /**
     * Clears both lists whatever page is showing. A page that has not been built is skipped
     * through the null-safe calls.
     */
    fun clearAdapters(){
        firstEtaAdapter?.clearBuses()
        secondEtaAdapter?.clearBuses()
    }
}
