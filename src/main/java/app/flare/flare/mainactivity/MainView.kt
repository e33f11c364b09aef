/*
 * Declares the presenter calls the main screen makes: lifecycle hooks, marker clicks and back
 * presses, and loading or live tracking of routes, places, trackers, buses and lines.
 */
package app.flare.flare.mainactivity

import android.support.v4.app.FragmentActivity
import app.flare.flare.Startable
import com.google.android.gms.maps.model.Marker

interface MainView : Startable {

    fun onPause()

    fun loadRoutes(activity: FragmentActivity)

    fun onMarkerClick(marker: Marker)

    fun onBackPressed()

    fun loadTrackers()
    fun loadPlaces(activity: FragmentActivity)
    fun trackLiveBuses()
    fun onResume()
    fun trackLiveLines()
    fun onLocationAvailable()

}
