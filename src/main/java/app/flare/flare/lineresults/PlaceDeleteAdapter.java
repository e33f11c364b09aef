/*
 * Binds a HistoryPlace's placeKey into a keyed DELETE on placeshistory, so removing a place needs
 * only its key and reads no other field.
 */
package app.flare.flare.lineresults;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.flare.flare.data.models.HistoryPlace;

class PlaceDeleteAdapter extends EntityDeletionOrUpdateAdapter<HistoryPlace> {

    final PlacesDaoImpl dao;

    PlaceDeleteAdapter(PlacesDaoImpl dao, RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `placeshistory` WHERE `placeKey` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, HistoryPlace entity) {
        // A null key binds NULL, and since `placeKey = NULL` is never true in SQL, the delete then
        // matches no row.
        if (entity.getPlaceKey() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindLong(1, entity.getPlaceKey().intValue());
        }
    }
}
