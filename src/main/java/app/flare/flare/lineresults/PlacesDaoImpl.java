/*
 * Implements HistoryPlaceStore over a RoomDatabase. Writes go through statement adapters built
 * once in the constructor, and reads map cursor rows straight into HistoryPlace objects.
 * addHistoryPlace runs inside its own transaction, and getHistoryPlaces returns every stored row.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import app.flare.flare.data.models.HistoryPlace;

import java.util.ArrayList;
import java.util.List;

public class PlacesDaoImpl implements HistoryPlaceStore {

  private final RoomDatabase database;
  private final EntityInsertionAdapter<HistoryPlace> insertionAdapter;
  private final EntityDeletionOrUpdateAdapter<HistoryPlace> deletionAdapter;
  private final SharedSQLiteStatement deleteAllAdapter;

  public PlacesDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new PlaceInsertAdapter(this, database);
    this.deletionAdapter = new PlaceDeleteAdapter(this, database);
    this.deleteAllAdapter = new PlaceDeleteAllQuery(this, database);
  }

  @Override
  public void addHistoryPlace(HistoryPlace place) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls the insert back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(place);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<HistoryPlace> getHistoryPlaces() {
    // Rows are sorted by placedId as text with no limit, so the ids "b", "a", "10" and "9" come
    // back as "10", "9", "a", "b".
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM placeshistory ORDER BY placedId ASC", 0);
    final Cursor cursor = database.query(statement);
    try {
      // Columns are looked up by name once, before the loop, and a missing column throws
      // IllegalArgumentException.
      final int columnIndexOfPlaceKey = cursor.getColumnIndexOrThrow("placeKey");
      final int columnIndexOfPlacedId = cursor.getColumnIndexOrThrow("placedId");
      final int columnIndexOfLat = cursor.getColumnIndexOrThrow("lat");
      final int columnIndexOfLng = cursor.getColumnIndexOrThrow("lng");
      final int columnIndexOfAddress = cursor.getColumnIndexOrThrow("address");
      // Sized to the row count, so an empty table gives an empty list.
      final List<HistoryPlace> result = new ArrayList<HistoryPlace>(cursor.getCount());
      while(cursor.moveToNext()) {
        final HistoryPlace _item;
        final Integer _tmpPlaceKey;
        // placeKey is the only nullable column in the schema, so it is read into an Integer and a
        // SQL NULL stays null.
        if (cursor.isNull(columnIndexOfPlaceKey)) {
          _tmpPlaceKey = null;
        } else {
          _tmpPlaceKey = cursor.getInt(columnIndexOfPlaceKey);
        }
        final String _tmpPlacedId;
        _tmpPlacedId = cursor.getString(columnIndexOfPlacedId);
        final double _tmpLat;
        // lat and lng are NOT NULL REAL columns, so they are read straight into primitive doubles.
        _tmpLat = cursor.getDouble(columnIndexOfLat);
        final double _tmpLng;
        _tmpLng = cursor.getDouble(columnIndexOfLng);
        final String _tmpAddress;
        _tmpAddress = cursor.getString(columnIndexOfAddress);
        _item = new HistoryPlace(_tmpPlaceKey,_tmpPlacedId,_tmpLat,_tmpLng,_tmpAddress);
        result.add(_item);
      }
      return result;
    } finally {
      // The cursor is closed and the pooled query is released even when mapping throws, which
      // pairs with acquire above.
      cursor.close();
      statement.release();
    }
  }
}
