/*
 * Binds a HistoryLine's lineKey into a keyed DELETE on lineshistory, so removing a line needs only
 * its key and reads no other field.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.flare.flare.data.models.HistoryLine;

class LineDeleteAdapter extends EntityDeletionOrUpdateAdapter<HistoryLine> {

    final LinesDaoImpl dao;

    LineDeleteAdapter(LinesDaoImpl dao, RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `lineshistory` WHERE `lineKey` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, HistoryLine entity) {
        // A null key binds NULL, and since `lineKey = NULL` is never true in SQL, the delete then
        // matches no row.
        if (entity.getLineKey() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindLong(1, entity.getLineKey().intValue());
        }
    }
}
