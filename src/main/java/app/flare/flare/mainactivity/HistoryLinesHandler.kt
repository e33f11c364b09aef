package app.flare.flare.mainactivity

import android.support.v4.app.FragmentActivity
import app.flare.flare.data.models.HistoryLine

//retrieve real lines a user has in their history
internal class HistoryLinesHandler(private val controller: MainPresenter, private val activity: FragmentActivity) {
    fun processHistoryLines(historyLines: List<HistoryLine>){
        // sort the items
        val sortedItems = historyLines.sortedWith(HistoryLineComparator()).toMutableList()

        if (sortedItems.size > 2){ //basically if someone has tracked 3 or more lines
            // Only the first line by lineKey is cached; all sorted lines are still shown.
            controller.saveHistoryLine(activity, sortedItems[0])
        }
        controller.getMainView().showHistoryLines(sortedItems)
    }
}
