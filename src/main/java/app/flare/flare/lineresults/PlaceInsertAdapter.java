package app.flare.flare.lineresults;

import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import app.flare.flare.data.models.HistoryPlace;

class PlaceInsertAdapter extends EntityInsertionAdapter<HistoryPlace> {

    final PlacesDaoImpl dao;

    PlaceInsertAdapter(PlacesDaoImpl dao, RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    /**
     * With OR ABORT, a row whose placeKey already exists aborts the statement rather than
     * replacing the row.
     */
    @Override
    public String c() {
        return "INSERT OR ABORT INTO `placeshistory`(`placeKey`,`placedId`,`lat`,`lng`,`address`) VALUES (?,?,?,?,?)";
    }
}
