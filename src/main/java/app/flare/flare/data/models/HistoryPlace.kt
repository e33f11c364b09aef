/*
 * Room entity in the placeshistory table storing a place id, coordinates and address.
 */
package app.flare.flare.data.models

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * placeId is stored under the column name placedId, so raw queries must use that spelling; a null
 * placeKey lets Room generate the key.
 */
@Entity(tableName = "placeshistory")
data class HistoryPlace(
    @PrimaryKey(autoGenerate = true)
    var placeKey: Int? = null,
    @ColumnInfo(name = "placedId")
    var placeId: String,
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var address: String
)
