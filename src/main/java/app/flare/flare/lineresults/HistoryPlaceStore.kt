package app.flare.flare.lineresults

import app.flare.flare.data.models.HistoryPlace

/**
 * Storage for HistoryPlace entries; getHistoryPlaces hands back a mutable list.
 */
interface HistoryPlaceStore {

    fun getHistoryPlaces(): MutableList<HistoryPlace>

    fun addHistoryPlace(historyPlace: HistoryPlace)

}
