/*
 * Concrete LinesRoomDatabase that hands out one LinesDaoImpl and builds the SQLite open helper
 * around LinesOpenHelperDelegate at schema version 2. It tracks changes to lineshistory and can
 * empty that table.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import java.util.List;

public class LinesRoomDatabase_Impl extends LinesRoomDatabase {
  private volatile HistoryLinesDao _linesDao;

  @Override
  public HistoryLinesDao linesDao() {
    // The unlocked volatile read is the fast path, and the second check under the lock stops two
    // threads from each creating a DAO.
    if (_linesDao != null) {
      return _linesDao;
    } else {
      synchronized(this) {
        if(_linesDao == null) {
          _linesDao = new LinesDaoImpl(this);
        }
        return _linesDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "lineshistory");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash must match the one createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new LinesOpenHelperDelegate(this, 2),
            "e102bc1dee53986721650feedc867561", "253b7ad4dd55a8ac0f4253f135084b4f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread; the delete runs in a transaction, so a failure leaves the rows in
    // place, and the table itself is always kept.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `lineshistory`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  // The open-helper delegate reaches RoomDatabase's protected members through these.
  List<Callback> getCallbacks() {
    return mCallbacks;
  }

  void setDatabase(SupportSQLiteDatabase db) {
    mDatabase = db;
  }

  void initInvalidationTracker(SupportSQLiteDatabase db) {
    internalInitInvalidationTracker(db);
  }
}
