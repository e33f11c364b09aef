/*
 * Connects a LinesView to a TrackingRepository. start asks the repository for the user's links. A
 * search first shows the spinner and then queries by latitude, longitude and the device language.
 * Replies come back through listener objects that hold this presenter and call its view.
 */
package app.flare.flare.lineresults

import app.flare.flare.callbacks.TrackingRepository
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

class LinesPresenterImpl(val view: LinesView
                         , private val data: TrackingRepository) : LinesPresenter {

    fun loadUserLinks() {
        data.fetchUserLinks(UserLinksListener(this))
    }

    override fun start() {
        loadUserLinks()
    }

    override fun searchLinesAt(latLng: LatLng) {
        view.showLoading(true)
        data.searchLines(latLng.latitude,latLng.longitude,Locale.getDefault().language,
                SearchForLinesListener(this))
    }
}
