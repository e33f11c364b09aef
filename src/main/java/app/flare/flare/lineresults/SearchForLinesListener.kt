package app.flare.flare.lineresults

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.SearchForLines

class SearchForLinesListener(private val presenter: LinesPresenterImpl) : FlareCallbacks.OnSearchForLines {
    /**
     * Renders the results, then hides the spinner and reveals the results area, in that order.
     */
    override fun onSearchResults(body: SearchForLines) {
        presenter.view.showSearchResults(body)
        presenter.view.showLoading(false)
        presenter.view.setResultsVisible(true)
    }
    override fun onSearchFailed(body: String) {

    }
}
