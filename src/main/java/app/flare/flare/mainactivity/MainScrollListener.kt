package app.flare.flare.mainactivity

import android.support.v4.widget.NestedScrollView
import timber.log.Timber

/**
 * Scroll change listener for the NestedScrollView
 */
internal class MainScrollListener(private val activity: MainActivity,
                                  private val scrollThreshold: Int)
    : NestedScrollView.OnScrollChangeListener {

    /**
     * Each batch is appended only while its flag is set, and the flag is cleared right after, so
     * each batch is added once even though scroll events fire many times. Checks run in order, so
     * one large jump can append several batches in a single call.
     */
    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int,
                                oldScrollX: Int, oldScrollY: Int) {
        // With isSearching set, only refresh the lines once scrolled past 100
        if (activity.isSearching) {
            // While isSearching is set, this branch returns early, so no route batches are ever
            // appended during a search.
            if (scrollY > 100 && activity.isSearchRefreshPending) {
                try {
                    // Any exception is caught, including one from a null linesAdapter, and only
                    // logged.
                    activity.linesAdapter!!.notifyDataSetChanged()
                } catch (e: Exception) {
                    Timber.w("Cannot call this method while RecyclerView is computing a " +
                            "layout or scrolling")
                }

                // Cleared even when the refresh threw, so the refresh is attempted once.
                activity.isSearchRefreshPending = false
            }

            return
        }

        // Once scrolled past 100, append the first extra batch of routes
        if (scrollY > 100 && activity.isBatch1Pending) {
            // New rows start at the old size. Example: 10 rows shown plus a batch of 5 gives
            // inserts at positions 10 to 14.
            val preLineCount = RouteBatches.displayedRoutes.size
            RouteBatches.displayedRoutes.addAll(RouteBatches.routesBatch1)
            for (rllo in RouteBatches.displayedRoutes) {
                if (RouteBatches.displayedRoutes.indexOf(rllo) >= preLineCount) {
                    activity.linesAdapter!!.notifyItemInserted(
                            RouteBatches.displayedRoutes.indexOf(rllo))

                }
            }

            activity.isBatch1Pending = false
        }

        // Once scrolled past scrollThreshold, append the second extra batch of routes
        if (scrollY > scrollThreshold && activity.isBatch2Pending) {
            val preLineCount = RouteBatches.displayedRoutes.size
            RouteBatches.displayedRoutes.addAll(RouteBatches.routesBatch2)
            for (rllo in RouteBatches.displayedRoutes) {
                if (RouteBatches.displayedRoutes.indexOf(rllo) >= preLineCount) {
                    activity.linesAdapter!!.notifyItemInserted(
                            RouteBatches.displayedRoutes.indexOf(rllo))
                }
            }

            activity.isBatch2Pending = false
        }

        // Once scrolled past scrollThreshold, append the third extra batch of routes
        if (scrollY > scrollThreshold * 1 && activity.isBatch3Pending) {
            val preLineCount = RouteBatches.displayedRoutes.size
            RouteBatches.displayedRoutes.addAll(RouteBatches.routesBatch3)
            for (rllo in RouteBatches.displayedRoutes) {
                if (RouteBatches.displayedRoutes.indexOf(rllo) >= preLineCount) {
                    activity.linesAdapter!!.notifyItemInserted(
                            RouteBatches.displayedRoutes.indexOf(rllo))
                }
            }

            activity.isBatch3Pending = false
        }

        // Once scrolled past twice the scrollThreshold, append the fourth extra batch of routes
        if (scrollY > scrollThreshold * 2 && activity.isBatch4Pending) {
            val preLineCount = RouteBatches.displayedRoutes.size
            RouteBatches.displayedRoutes.addAll(RouteBatches.routesBatch4)
            for (rllo in RouteBatches.displayedRoutes) {
                if (RouteBatches.displayedRoutes.indexOf(rllo) >= preLineCount) {
                    activity.linesAdapter!!.notifyItemInserted(
                            RouteBatches.displayedRoutes.indexOf(rllo))
                }
            }

            activity.isBatch4Pending = false
        }

    }
}
