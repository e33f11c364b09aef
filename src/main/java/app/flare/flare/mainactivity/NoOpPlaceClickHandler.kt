/*
 * Default history click handler that ignores the place it receives.
 */
package app.flare.flare.mainactivity

import app.flare.flare.data.models.HistoryPlace

internal object NoOpPlaceClickHandler : (HistoryPlace) -> Unit {
    override fun invoke(place: HistoryPlace) {
        // no-op
    }

}
