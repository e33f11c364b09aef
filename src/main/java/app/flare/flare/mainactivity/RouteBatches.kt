package app.flare.flare.mainactivity

import app.flare.flare.data.models.RouteObject

/**
 * The pages of the line catalogue kept in MainPresenter, under the names the lines list uses:
 * displayedRoutes is what the lines adapter shows, the batches are appended to it while scrolling,
 * and allRoutes is what the search filters.
 */
object RouteBatches {
    val allRoutes: ArrayList<RouteObject> get() = MainPresenter.sortedRouteObjectsCopy
    val displayedRoutes: ArrayList<RouteObject> get() = MainPresenter.routeObjectsPage1
    val routesBatch1: ArrayList<RouteObject> get() = MainPresenter.routeObjectsPage2
    val routesBatch2: ArrayList<RouteObject> get() = MainPresenter.routeObjectsPage3
    val routesBatch3: ArrayList<RouteObject> get() = MainPresenter.routeObjectsPage4
    val routesBatch4: ArrayList<RouteObject> get() = MainPresenter.routeObjectsPage5
}
