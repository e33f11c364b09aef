/*
 * Implements HistoryLinesDao over a RoomDatabase. Writes go through statement adapters built once
 * in the constructor, and reads map cursor rows straight into HistoryLine objects.
 * insertHistoryLine runs inside its own transaction, and getHistoryLines returns at most 15 rows.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import app.flare.flare.data.models.HistoryLine;

import java.util.ArrayList;
import java.util.List;

public class LinesDaoImpl implements HistoryLinesDao {

  private final RoomDatabase database;
  private final EntityInsertionAdapter<HistoryLine> insertionAdapter;
  private final EntityDeletionOrUpdateAdapter<HistoryLine> deletionAdapter;
  private final SharedSQLiteStatement deleteAllAdapter;

  public LinesDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new LineInsertAdapter(this, database);
    this.deletionAdapter = new LineDeleteAdapter(this, database);
    this.deleteAllAdapter = new LineDeleteAllQuery(this, database);
  }

  @Override
  public void insertHistoryLine(HistoryLine line) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls the insert back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(line);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<HistoryLine> getHistoryLines() {
    // lineKey grows with each insert, so the newest 15 lines come first.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM lineshistory ORDER BY lineKey DESC LIMIT 15", 0);
    final Cursor cursor = database.query(statement);
    try {
      // Columns are looked up by name once, before the loop, and a missing column throws
      // IllegalArgumentException.
      final int columnIndexOfLineKey = cursor.getColumnIndexOrThrow("lineKey");
      final int columnIndexOfLineId = cursor.getColumnIndexOrThrow("lineId");
      final int columnIndexOfLineName = cursor.getColumnIndexOrThrow("lineName");
      final int columnIndexOfLineDestination = cursor.getColumnIndexOrThrow("lineDestination");
      // Sized to the row count, which is at most 15: with keys 1 to 20 stored, the list holds keys
      // 20 down to 6, and an empty table gives an empty list.
      final List<HistoryLine> result = new ArrayList<HistoryLine>(cursor.getCount());
      while(cursor.moveToNext()) {
        final HistoryLine _item;
        final Integer _tmpLineKey;
        // lineKey is the only nullable column in the schema, so it is read into an Integer and a
        // SQL NULL stays null.
        if (cursor.isNull(columnIndexOfLineKey)) {
          _tmpLineKey = null;
        } else {
          _tmpLineKey = cursor.getInt(columnIndexOfLineKey);
        }
        final String _tmpLineId;
        _tmpLineId = cursor.getString(columnIndexOfLineId);
        final String _tmpLineName;
        _tmpLineName = cursor.getString(columnIndexOfLineName);
        final String _tmpLineDestination;
        _tmpLineDestination = cursor.getString(columnIndexOfLineDestination);
        _item = new HistoryLine(_tmpLineKey,_tmpLineId,_tmpLineName,_tmpLineDestination);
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
