/*
 * Room access object for the placeshistory table: one query reads every row sorted by placedId
 * ascending, and one insert adds a single HistoryPlace.
 */
package app.flare.flare.lineresults

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import app.flare.flare.data.models.HistoryPlace

@Dao
interface HistoryPlaceStore {

    @Query("SELECT * FROM placeshistory ORDER BY placedId ASC")
    fun getHistoryPlaces(): MutableList<HistoryPlace>

    @Insert
    fun addHistoryPlace(historyPlace: HistoryPlace)

}
