package app.flare.flare.mainactivity

import android.support.v4.app.FragmentActivity
import android.util.Log
import app.flare.flare.data.models.HistoryPlace
import kotlin.jvm.internal.Ref

/**
 * Manages ongoing history places loaded into memory
 * @param controller is the MainPresenter
 */
internal class HistoryPlacesHandler(private val controller: MainPresenter, private val offset: Ref.IntRef, private val activity: FragmentActivity) {
    fun processHistoryPlaces(historyPlaces: List<HistoryPlace>){
        // sort the items
        val sortedItems = historyPlaces.sortedWith(HistoryPlaceComparator())
        controller.recentHistoryPlaces = sortedItems.toMutableList()
        if (controller.recentHistoryPlaces.size > 2){


            try{
                // With 5 sorted places and offset at 0, indices 3 and 4 each move one entry. The
                // first two go to overflowHistoryPlaces, and offset ends at 2. offset is shared and never
                // reset here, so a later call continues from that value.
                controller.recentHistoryPlaces.forEach { //basically if someone has 3 or more places
                    if (controller.recentHistoryPlaces.indexOf(it) > 2){
                        controller.overflowHistoryPlaces.add(controller.recentHistoryPlaces[offset.element])
                        offset.element++
                    }

                }
            }catch (e: Exception){
                // Any exception is only logged, and the places gathered so far are still moved
                // out.
                Log.e("Error: ", "ConcurrentModificationException while limiting cached lines to 3 ")
            }

            //drop the overflow places from the shown list
            controller.recentHistoryPlaces.removeAll(controller.overflowHistoryPlaces)
            controller.overflowHistoryPlaces.forEach {
                controller.saveHistoryPlace(activity, it)
            }

        }

    }
}
