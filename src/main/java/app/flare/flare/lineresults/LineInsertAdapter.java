/*
 * Turns a HistoryLine into one lineshistory row, binding its fields in the same order as the
 * column list in the INSERT.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.flare.flare.data.models.HistoryLine;

class LineInsertAdapter extends EntityInsertionAdapter<HistoryLine> {

    final LinesDaoImpl dao;

    LineInsertAdapter(LinesDaoImpl dao, RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // OR ABORT makes the statement fail when the lineKey already exists, instead of replacing
        // the old row.
        return "INSERT OR ABORT INTO `lineshistory`(`lineKey`,`lineId`,`lineName`,`lineDestination`) VALUES (?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, HistoryLine entity) {
        // A null key binds NULL, which lets the AUTOINCREMENT primary key take the next number.
        if (entity.getLineKey() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindLong(1, entity.getLineKey().intValue());
        }
        stmt.bindString(2, entity.getLineId());
        stmt.bindString(3, entity.getLineName());
        stmt.bindString(4, entity.getLineDestination());
    }
}
