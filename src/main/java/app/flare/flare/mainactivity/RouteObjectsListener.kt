package app.flare.flare.mainactivity

import app.flare.flare.callbacks.FlareCallbacks
import app.flare.flare.data.models.RouteObject
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

internal class RouteObjectsListener(private val controller: MainPresenter) : FlareCallbacks.OnRouteObjects {

    /**
     * Rebuilds the sorted list and its pages from routeObjects: live entries first, then the rest,
     * each group keeping its original order.
     */
    override fun onRouteReset() {
        MainPresenter.sortedRouteObjects.clear()
        MainPresenter.sortedRouteObjectsCopy.clear()
        MainPresenter.routeObjectsPage1.clear()
        MainPresenter.routeObjectsPage2.clear()
        MainPresenter.routeObjectsPage3.clear()
        MainPresenter.routeObjectsPage4.clear()
        MainPresenter.routeObjectsPage5.clear()


        //If there are any tracking buses on a line, then make them at the top of the list
        val liveRoutes = MainPresenter.routeObjects.filter { it.isLive }
        val offlineRoutes = MainPresenter.routeObjects.filter {it.isLive.not()}
        MainPresenter.sortedRouteObjects.addAll(liveRoutes)
        MainPresenter.sortedRouteObjects.addAll(offlineRoutes)
        MainPresenter.sortedRouteObjectsCopy.addAll(liveRoutes)
        MainPresenter.sortedRouteObjectsCopy.addAll(offlineRoutes)

        // A page takes what the list holds of its range. For example, 40 objects fill pages 1 and
        // 2 (indices 0–29) and put the last 10 in page 3.
        if (MainPresenter.sortedRouteObjects.size > 0){
            MainPresenter.routeObjectsPage1.addAll(MainPresenter.sortedRouteObjects.subList(0, minOf(15, MainPresenter.sortedRouteObjects.size))) //subList is from offset index to offset index
        }
        if (MainPresenter.sortedRouteObjects.size > 15){
            MainPresenter.routeObjectsPage2.addAll(MainPresenter.sortedRouteObjects.subList(15, minOf(30, MainPresenter.sortedRouteObjects.size))) //subList is from offset index to offset index
        }
        if (MainPresenter.sortedRouteObjects.size > 30){
            MainPresenter.routeObjectsPage3.addAll(MainPresenter.sortedRouteObjects.subList(30, minOf(70, MainPresenter.sortedRouteObjects.size))) //subList is from offset index to offset index
        }
        if (MainPresenter.sortedRouteObjects.size > 70){
            MainPresenter.routeObjectsPage4.addAll(MainPresenter.sortedRouteObjects.subList(70, minOf(120, MainPresenter.sortedRouteObjects.size))) //subList is from offset index to offset index
        }
        // Page 5 takes everything from index 120 on, so its size isn't fixed.
        if (MainPresenter.sortedRouteObjects.size > 120){
            MainPresenter.routeObjectsPage5.addAll(MainPresenter.sortedRouteObjects.subList(120, MainPresenter.sortedRouteObjects.size)) //subList is from offset index to offset index
        }
        controller.getMainView().setSearchEnabled(true)
        controller.getMainView().setRefreshing(false)
        controller.getMainView().showHistoryPlaces(controller.recentHistoryPlaces)
    }

    override fun onRouteObjectMoved(dataSnapshot: DataSnapshot) {
    }

    /**
     * The snapshot must have a key and "destination" and "name" children, or !! throws.
     */
    override fun onRouteObjectAdded(dataSnapshot: DataSnapshot) {
        val lineKey: String = dataSnapshot.key!!
        val destination: String = dataSnapshot.child("destination").getValue(String::class.java)!!
        val lineName: String = dataSnapshot.child("name").getValue(String::class.java)!!
        if (MainPresenter.liveLineCollections.isNotEmpty()){
            for (x in MainPresenter.liveLineCollections){
                val liveLines = x.liveLines
                // Line order doesn't matter. An offline entry added on a non-matching line is
                // swapped for a live one when a matching line turns up, and any existing entry
                // blocks another offline add. If every collection has empty liveLines, nothing is
                // added.
                loop@ for (line in liveLines) {
                    if (line.lineId == lineKey) {
                        val routeObjectLive = RouteObject(lineKey, destination, lineName, true)
                        val routeObjectsLive = MainPresenter.routeObjects.filter { it.lineKey == lineKey }.toMutableList()
                        // Only the first entry with this key is swapped; an entry that is already
                        // live is left as it is.
                        if (routeObjectsLive.isNotEmpty() && !routeObjectsLive[0].isLive){
                            MainPresenter.routeObjects.removeAt(MainPresenter.routeObjects.indexOf(routeObjectsLive[0]))
                            MainPresenter.routeObjects.add(routeObjectLive)
                        }
                        if (routeObjectsLive.isEmpty()){
                            MainPresenter.routeObjects.add(routeObjectLive)
                        }
                        println("routeObjectsLive: ${MainPresenter.routeObjects.size}")
                    } else {
                        val routeObjectOffline = RouteObject(lineKey, destination, lineName, false)
                        val offlineObject = MainPresenter.routeObjects.filter { it.lineKey == lineKey }.toMutableList()
                        if (offlineObject.isEmpty()){
                            MainPresenter.routeObjects.add(routeObjectOffline)
                        }
                        println("routeObjectsOffline: ${MainPresenter.routeObjects.size}")
                    }
                }
            }
        }else{
            // Without line collections, an offline entry is added unless one with the same key exists.
            val routeObjectOffline = RouteObject(lineKey, destination, lineName, false)
            if (MainPresenter.routeObjects.none { it.lineKey == lineKey }) MainPresenter.routeObjects.add(routeObjectOffline)
        }
        println("routeObjects: ${MainPresenter.routeObjects.size}")
        // Search stays disabled and refreshing stays shown while lines keep arriving, until onRouteReset.
        controller.getMainView().setSearchEnabled(false)
        controller.getMainView().setRefreshing(true)
    }

    override fun onRouteObjectChanged(dataSnapshot: DataSnapshot) {
    }

    override fun onCancelled(databaseError: DatabaseError) {
    }

    /**
     * Removes every entry with this key, whether live or offline.
     */
    override fun onRouteObjectRemoved(dataSnapshot: DataSnapshot) {
        val linePlaceId: String = dataSnapshot.key!!
        val routeObject = MainPresenter.routeObjects.filter { it.lineKey == linePlaceId }.toMutableList()
        if (routeObject.isNotEmpty()){
            MainPresenter.routeObjects.removeAll(routeObject)
        }
    }

}
