/*
 * Room database with a single HistoryLine entity, stored in lineshistory.db at schema version 2.
 * getDatabase builds it lazily as one shared instance: it checks without a lock, locks on the
 * class, checks again, and builds with the application context so that no Activity is kept alive.
 * Callers reach the table through linesDao.
 */
package app.flare.flare.lineresults

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import app.flare.flare.data.models.HistoryLine

/**
 * The builder adds no migrations or destructive fallback, so after the schema version changes Room
 * throws when it opens a file saved at the older version.
 */
@Database(entities = [HistoryLine::class], version = 2)
abstract class LinesRoomDatabase : RoomDatabase() {

    companion object {
        private  var instance: LinesRoomDatabase? = null

        private fun setInstance(lineDatabase: LinesRoomDatabase?) {
            instance = lineDatabase
        }

        private fun getInstance(): LinesRoomDatabase? {
            return instance
        }

        fun getDatabase(context: Context): LinesRoomDatabase? {
            if (getInstance() == null) {
                synchronized(LinesRoomDatabase::class) {
                    if (getInstance() == null)
                        setInstance(Room.databaseBuilder(context.applicationContext, LinesRoomDatabase::class.java, "lineshistory.db").build())
                }
            }
            return getInstance()
        }
    }
    /**
     * Access to the lineshistory table.
     */
    abstract fun linesDao(): HistoryLinesDao
}
