package app.flare.flare.lineresults

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.SearchForLines

class SearchForLinesListener(private val presenter: LinesPresenterImpl) : FlareCallbacks.OnSearchForLines {
    /**
     * Renders the results, which also shows or hides the results area, then hides the spinner.
     */
    override fun onSearchResults(body: SearchForLines) {
        presenter.view.showSearchResults(body)
        presenter.view.showLoading(false)
    }
    override fun onSearchFailed(body: String) {
        presenter.view.showLoading(false)
    }
}
