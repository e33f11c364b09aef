/*
 * A RecyclerView adapter that lists either live place predictions or, when there are none, saved
 * history places, using one row layout. getFilter hands out a SearchPlacesFilter bound to this
 * adapter, and fetchPredictions is the blocking query that turns a typed constraint into a
 * prediction list. updateHistory and clearPredictions change the lists and then ask the UI thread
 * for a refresh. Binding picks its list by the same emptiness test as getItemCount, so the two
 * must stay in step. Each row click goes to a listener that holds the adapter and the row
 * position.
 */
package app.flare.flare.mainactivity

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import android.widget.Toast
import app.flare.flare.R
import app.flare.flare.data.models.HistoryPlace
import app.flare.flare.data.models.RouteObject
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.AutocompletePredictionBuffer
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLngBounds
import java.util.concurrent.TimeUnit

class PlacesAutoCompleteAdapter constructor(
    internal val mContext: FragmentActivity,
    private val layoutResId: Int,
    private val mGoogleApiClient: GoogleApiClient,
    private var bounds: LatLngBounds?,
    private val autocompleteFilter: AutocompleteFilter?,
    internal val allLines: ArrayList<RouteObject>
) : RecyclerView.Adapter<PlacesAutoCompleteAdapter.PredictionHolder>(), Filterable {
    /**
     * While this list is non-empty it takes over the whole adapter and history is hidden.
     * clearPredictions empties it in place.
     */
    internal var predictions: MutableList<PlaceAutocomplete> = arrayListOf()
    /**
     * Shown only while predictions is empty. updateHistory refills this same list instance rather
     * than swapping it.
     */
    var history : ArrayList<HistoryPlace> = arrayListOf()

    /**
     * Created on the thread that constructs the adapter. PostAdapterNotifyTask posts refreshes
     * through it.
     */
    val handler = Handler()

    /**
     * Defaults to doing nothing until the owner assigns a real handler.
     */
    var onHistoryClick: ((HistoryPlace) -> Unit) = NoOpPlaceClickHandler

    companion object {
        private const val TAG = "PlacesAutoCompleteAdapter"
    }

    /**
     * Copies the places into the existing list, so later changes to the caller's list do not show
     * here. The refresh is requested on the UI thread.
     */
    fun updateHistory(places: ArrayList<HistoryPlace>){
        history.clear()
        history.addAll(places)
        mContext.runOnUiThread(PostSimpleAdapterRefresh(this))
    }

    /**
     * After this, the next refresh falls back to showing history rows.
     */
    fun clearPredictions() {
        predictions.clear()
        mContext.runOnUiThread(PostAdapterNotifyTask(this))
    }

    override fun getItemCount(): Int {
        // For example, 3 predictions and 5 history places give 3, while 0 predictions and 5
        // history places give 5.
        return if (predictions.isNotEmpty()) predictions.size else history.size
    }

    override fun getFilter(): Filter {
        return SearchPlacesFilter(this)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PredictionHolder {
        val convertView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            layoutResId,
            viewGroup,
            false
        )
        return PredictionHolder(convertView)
    }

    internal fun fetchPredictions(constraint: CharSequence?): ArrayList<PlaceAutocomplete> {
        // A disconnected client returns an empty list without querying.
        if (mGoogleApiClient.isConnected) {
            // await blocks the calling thread for up to 60 seconds.
            val results =
                Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(), bounds, autocompleteFilter)
                    .await(60, TimeUnit.SECONDS)
            val autocompletePredictions = results as AutocompletePredictionBuffer
            val status = autocompletePredictions.status
            // A failed or timed-out query shows a toast on the UI thread, releases the buffer and
            // returns an empty list.
            if (!status.isSuccess) {
                mContext.runOnUiThread { Toast.makeText(
                        mContext,
                        "Internet connection is weak",
                        Toast.LENGTH_SHORT)
                        .show() }
                autocompletePredictions.release()
                return arrayListOf()
            }

            val iterator = autocompletePredictions.iterator()
            val count = autocompletePredictions.getCount()
            // Pre-sized to the buffer count. Each prediction is copied out into a
            // PlaceAutocomplete before the buffer is released below.
            val resultList = ArrayList<PlaceAutocomplete>(count)
            while (iterator.hasNext()) {
                val prediction = iterator.next()
                val placeId = prediction.placeId!!
                // Full text with bold spans on the matched parts. Binding later drops the spans
                // through toString and splits the text at the first comma.
                val description = prediction.getFullText(StyleSpan(Typeface.BOLD))
                resultList.add(PlaceAutocomplete(placeId, description))

            }
            autocompletePredictions.release()
            return resultList
        }
        return arrayListOf()
    }

    /**
     * Holds the title view. The subtitle view is looked up again on every bind.
     */
    inner class PredictionHolder(
        itemView: View,
        var mPrediction: TextView = itemView.findViewById(R.id.tvTitle)

    ) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onBindViewHolder(mPredictionHolder: PredictionHolder, position: Int) {
        // Uses the same test as getItemCount, so position always indexes the list that was
        // counted.
        if (predictions.isNotEmpty()){
            // For "Main St 5, Springfield, Land", the title is "Main St 5" and the subtitle is "
            // Springfield, Land". Without a comma, both views get the whole text.
            mPredictionHolder.mPrediction.text = predictions[position].description.toString().substringBefore(",")
            val subtitle = mPredictionHolder.itemView.findViewById<TextView>(R.id.tvDescription)
            subtitle.text = predictions[position].description.toString().substringAfter(",")
            mPredictionHolder.mPrediction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_on_black_24dp,0,0,0)
            // A new listener is made on each bind and carries the position as of that bind.
            mPredictionHolder.itemView.setOnClickListener(PlaceAutocompleteClickListener(this, position))

        } else {
            mPredictionHolder.mPrediction.text = history[position].address.substringBefore(",")
            val subtitle = mPredictionHolder.itemView.findViewById<TextView>(R.id.tvDescription)
            subtitle.text = history[position].address.substringAfter(",")
            mPredictionHolder.mPrediction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.historyicon,0,0,0)
            // The history branch uses its own click listener type with the same adapter and
            // position pair.
            mPredictionHolder.itemView.setOnClickListener(HistoryPlaceClickListener(this, position))
        }


    }

    /**
     * As an inner class, each instance keeps a reference to its adapter. toString returns the
     * description.
     */
    inner class PlaceAutocomplete(
        var placeId: CharSequence,
        var description: CharSequence
    ) {

        override fun toString(): String {
            return description.toString()
        }
    }
}
