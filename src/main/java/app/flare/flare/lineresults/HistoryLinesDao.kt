/*
 * Room access to the lineshistory table: one query reads saved lines with the highest lineKey
 * first, and one inserts a single HistoryLine per call.
 */
package app.flare.flare.lineresults

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import app.flare.flare.data.models.HistoryLine

@Dao
interface HistoryLinesDao {
        /**
         * Newest first by lineKey, capped at 15 rows.
         */
        @Query("SELECT * FROM lineshistory ORDER BY lineKey DESC LIMIT 15")
        fun getHistoryLines(): MutableList<HistoryLine>

        @Insert
        fun insertHistoryLine(historyLine: HistoryLine)
}
