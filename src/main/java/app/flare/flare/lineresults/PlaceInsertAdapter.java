/*
 * Turns a HistoryPlace into one placeshistory row, binding its fields in the same order as the
 * column list in the INSERT.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.flare.flare.data.models.HistoryPlace;

class PlaceInsertAdapter extends EntityInsertionAdapter<HistoryPlace> {

    final PlacesDaoImpl dao;

    PlaceInsertAdapter(PlacesDaoImpl dao, RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // OR ABORT makes the statement fail when the placeKey already exists, instead of replacing
        // the old row.
        return "INSERT OR ABORT INTO `placeshistory`(`placeKey`,`placedId`,`lat`,`lng`,`address`) VALUES (?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, HistoryPlace entity) {
        // A null key binds NULL so AUTOINCREMENT assigns the next key, and lat and lng bind as
        // doubles into the REAL columns.
        if (entity.getPlaceKey() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindLong(1, entity.getPlaceKey().intValue());
        }
        stmt.bindString(2, entity.getPlaceId());
        stmt.bindDouble(3, entity.getLat());
        stmt.bindDouble(4, entity.getLng());
        stmt.bindString(5, entity.getAddress());
    }
}
