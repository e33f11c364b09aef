/*
 * Operations the presenter calls on the screen: add a link, show search results, and toggle the
 * spinner and results area.
 */
package app.flare.flare.lineresults

import app.flare.flare.ResultCallback
import app.flare.flare.data.models.Link
import app.flare.flare.data.models.SearchForLines

interface LinesView : ResultCallback<LinesPresenter> {
    fun addLink(link: Link)
    fun showSearchResults(searchResult: SearchForLines)
    fun showLoading(loading: Boolean)
    fun setResultsVisible(visible: Boolean)
}
