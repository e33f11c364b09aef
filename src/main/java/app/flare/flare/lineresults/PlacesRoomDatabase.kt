/*
 * Room database with a single HistoryPlace entity, stored in placeshistory.db at schema version 2.
 * getDatabase creates one shared instance lazily: it checks without a lock, locks on the class and
 * checks again before building with the application context. Later calls return that same
 * instance. Table access goes through placesDao.
 */
package app.flare.flare.lineresults

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import app.flare.flare.data.models.HistoryPlace

@Database(entities = [HistoryPlace::class], version = 2)
abstract class PlacesRoomDatabase : RoomDatabase()
{
    companion object {
        private  var instance: PlacesRoomDatabase? = null

        private fun setInstance(placeDatabase: PlacesRoomDatabase?) {
            instance = placeDatabase
        }

        private fun getInstance() : PlacesRoomDatabase? {
           return instance
        }

        fun getDatabase(context : Context) : PlacesRoomDatabase? {
            if (getInstance() == null) {
                synchronized(PlacesRoomDatabase::class) {
                    if (getInstance() == null)
                        setInstance(Room.databaseBuilder(context.applicationContext, PlacesRoomDatabase::class.java, "placeshistory.db").build())
                }
            }
            return getInstance()
        }
    }

    /**
     * Returns the HistoryPlaceStore DAO for the HistoryPlace table.
     */
    abstract fun placesDao() : HistoryPlaceStore
}
