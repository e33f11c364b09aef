/*
 * Clears the moving flag of an AnimatingMarker when it is run.
 */
package app.flare.flare.utils

import app.flare.flare.data.models.AnimatingMarker

class MarkerStopRunnable(private val marker: AnimatingMarker) : Runnable {

    override fun run() {
        marker.isMoving = false
    }

}
