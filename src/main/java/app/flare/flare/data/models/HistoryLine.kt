/*
 * Room entity persisted in the lineshistory table, recording a line's id, name and destination.
 */
package app.flare.flare.data.models

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A null lineKey lets Room generate the key on insert.
 */
@Entity(tableName = "lineshistory")
data class HistoryLine(
    @PrimaryKey(autoGenerate = true)
    var lineKey: Int? = null,
    var lineId: String,
    var lineName: String,
    var lineDestination: String
)
