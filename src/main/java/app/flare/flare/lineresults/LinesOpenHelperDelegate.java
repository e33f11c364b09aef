/*
 * Supplies the lineshistory schema hooks that RoomOpenHelper calls while opening the database:
 * creating or dropping the table, checking it after a migration, and forwarding create and open
 * events to registered callbacks. onOpen also hands the opened handle to LinesRoomDatabase_Impl
 * and starts its invalidation tracking, through package accessors on that class.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

class LinesOpenHelperDelegate extends RoomOpenHelper.Delegate {

    final LinesRoomDatabase_Impl database;

    LinesOpenHelperDelegate(LinesRoomDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // AUTOINCREMENT keeps each new lineKey above every key used before, even after deletes,
        // which the newest-first ordering in LinesDaoImpl relies on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `lineshistory` (`lineKey` INTEGER PRIMARY KEY AUTOINCREMENT, `lineId` TEXT NOT NULL, `lineName` TEXT NOT NULL, `lineDestination` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the same identity hash that LinesRoomDatabase_Impl passes to
        // RoomOpenHelper, so a later open can tell whether the stored schema matches.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e102bc1dee53986721650feedc867561\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `lineshistory`");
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
        // In the expected shape, lineKey is a nullable INTEGER at primary-key position 1, and the
        // three TEXT columns are NOT NULL with position 0, meaning they are outside the key.
        final HashMap<String, TableInfo.Column> _columnsLineshistory = new HashMap<String, TableInfo.Column>(4);
        _columnsLineshistory.put("lineKey", new TableInfo.Column("lineKey", "INTEGER", false, 1));
        _columnsLineshistory.put("lineId", new TableInfo.Column("lineId", "TEXT", true, 0));
        _columnsLineshistory.put("lineName", new TableInfo.Column("lineName", "TEXT", true, 0));
        _columnsLineshistory.put("lineDestination", new TableInfo.Column("lineDestination", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLineshistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLineshistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLineshistory = new TableInfo("lineshistory", _columnsLineshistory, _foreignKeysLineshistory, _indicesLineshistory);
        final TableInfo _existingLineshistory = TableInfo.read(db, "lineshistory");
        // Any difference in columns, foreign keys or indices from the table read off disk throws,
        // and the message shows both shapes.
        if (! _infoLineshistory.equals(_existingLineshistory)) {
            throw new IllegalStateException("Migration didn't properly handle lineshistory(app.flare.flare.data.models.HistoryLine).\n"
                    + " Expected:\n" + _infoLineshistory + "\n"
                    + " Found:\n" + _existingLineshistory);
        }
    }
}
