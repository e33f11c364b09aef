/*
 * Concrete PlacesRoomDatabase that hands out one PlacesDaoImpl and builds the SQLite open helper
 * around PlacesOpenHelperDelegate at schema version 2. It tracks changes to placeshistory and can
 * empty that table.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import java.util.List;

public class PlacesRoomDatabase_Impl extends PlacesRoomDatabase {
  private volatile HistoryPlaceStore _placesDao;

  @Override
  public HistoryPlaceStore placesDao() {
    // The unlocked volatile read is the fast path, and the second check under the lock stops two
    // threads from each creating a DAO.
    if (_placesDao != null) {
      return _placesDao;
    } else {
      synchronized(this) {
        if(_placesDao == null) {
          _placesDao = new PlacesDaoImpl(this);
        }
        return _placesDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "placeshistory");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash must match the one createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new PlacesOpenHelperDelegate(this, 2),
            "9d77e296ca89b9543a29f6ceadc3509c", "70aae8b3ff4ce4bf356a808943cec8ac");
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
      _db.execSQL("DELETE FROM `placeshistory`");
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
