/*
 * Supplies the placeshistory schema hooks that RoomOpenHelper calls while opening the database:
 * creating or dropping the table, checking it after a migration, and forwarding create and open
 * events to registered callbacks. onOpen also hands the opened handle to PlacesRoomDatabase_Impl
 * and starts its invalidation tracking, through package accessors on that class.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

class PlacesOpenHelperDelegate extends RoomOpenHelper.Delegate {

    final PlacesRoomDatabase_Impl database;

    PlacesOpenHelperDelegate(PlacesRoomDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // AUTOINCREMENT keeps each new placeKey above every key used before, even after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `placeshistory` (`placeKey` INTEGER PRIMARY KEY AUTOINCREMENT, `placedId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `address` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the same identity hash that PlacesRoomDatabase_Impl passes to
        // RoomOpenHelper, so a later open can tell whether the stored schema matches.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9d77e296ca89b9543a29f6ceadc3509c\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `placeshistory`");
    }

    @Override
    protected void onCreate(SupportSQLiteDatabase db) {
        // The callback list can be null, so it is checked before its size is read; the size is
        // taken once per loop.
        if (database.getCallbacks() != null) {
            for (int i = 0, size = database.getCallbacks().size();
                 i < size; i++)
                database.getCallbacks().get(i).onCreate(db);
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // Assigned before initInvalidationTracker(db) and the loop, so code run from them sees this db.
        database.setDatabase(db);
        database.initInvalidationTracker(db);
        if (database.getCallbacks() != null) {
            for (int i = 0, size = database.getCallbacks().size();
                 i < size; i++)
                database.getCallbacks().get(i).onOpen(db);
        }
    }

    @Override
    protected void validateMigration(SupportSQLiteDatabase db) {
        // In the expected shape, placeKey is a nullable INTEGER at primary-key position 1,
        // placedId and address are NOT NULL TEXT, and lat and lng are NOT NULL REAL, all four with
        // position 0, meaning they are outside the key.
        final HashMap<String, TableInfo.Column> _columnsPlaceshistory = new HashMap<String, TableInfo.Column>(5);
        _columnsPlaceshistory.put("placeKey", new TableInfo.Column("placeKey", "INTEGER", false, 1));
        _columnsPlaceshistory.put("placedId", new TableInfo.Column("placedId", "TEXT", true, 0));
        _columnsPlaceshistory.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsPlaceshistory.put("lng", new TableInfo.Column("lng", "REAL", true, 0));
        _columnsPlaceshistory.put("address", new TableInfo.Column("address", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaceshistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaceshistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaceshistory = new TableInfo("placeshistory", _columnsPlaceshistory, _foreignKeysPlaceshistory, _indicesPlaceshistory);
        final TableInfo _existingPlaceshistory = TableInfo.read(db, "placeshistory");
        // Any difference in columns, foreign keys or indices from the table read off disk throws,
        // and the message shows both shapes.
        if (! _infoPlaceshistory.equals(_existingPlaceshistory)) {
            throw new IllegalStateException("Migration didn't properly handle placeshistory(app.flare.flare.data.models.HistoryPlace).\n"
                    + " Expected:\n" + _infoPlaceshistory + "\n"
                    + " Found:\n" + _existingPlaceshistory);
        }
    }
}
