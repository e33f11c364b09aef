package app.flare.flare.lineresults

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import app.flare.flare.data.models.HistoryLine

@Dao
interface HistoryLinesDao {
        /**
         * Newest first by id, capped at 15 rows.
         */
        @Query("SELECT * FROM history_line ORDER BY id DESC LIMIT 15")
        fun getHistoryLines(): MutableList<HistoryLine>

        @Insert
        fun insertHistoryLine(historyLine: HistoryLine)
}
