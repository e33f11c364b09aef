package app.flare.flare.lineresults;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

/**
 * Room database for the placeshistory table.
 */
public class PlacesRoomDatabase_Impl extends PlacesRoomDatabase {
  private volatile HistoryPlaceStore _placesDao;

  /**
   * Double-checked locking with a volatile field, so only one PlacesDaoImpl is created per
   * database.
   */
  @Override
  public HistoryPlaceStore placesDao() {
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
  protected InvalidationTracker c() {
    // Tracks changes on placeshistory only.
    return new InvalidationTracker(this, "placeshistory");
  }

  @Override
  protected SupportSQLiteOpenHelper a(DatabaseConfiguration configuration) {
    // Schema version 2. This hash string must stay identical to the one PlacesOpenHelperDelegate
    // writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new PlacesOpenHelperDelegate(this, 2),
            "9d77e296ca89b9543a29f6ceadc3509c", "70aae8b3ff4ce4bf356a808943cec8ac");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(configuration.b)
            .a(configuration.c)
            .a(_openCallback)
            .a();
    final SupportSQLiteOpenHelper _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }
}
