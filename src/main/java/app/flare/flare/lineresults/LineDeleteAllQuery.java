/*
 * Supplies a DELETE with no WHERE clause, which empties the whole lineshistory table and leaves
 * its schema in place.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class LineDeleteAllQuery extends SharedSQLiteStatement {

    final LinesDaoImpl dao;

    LineDeleteAllQuery(LinesDaoImpl dao, RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM lineshistory";
    }
}
