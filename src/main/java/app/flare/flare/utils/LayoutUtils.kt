/*
 * Screen-size helpers: a table of marker icon sizes chosen by display density, a fragment add that
 * commits at once, and a dp-to-pixel conversion using the context's display metrics.
 */
package app.flare.flare.utils

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.TypedValue

object LayoutUtils {

    /**
     * Picks a fixed pair by density bucket; at a shared border such as exactly 1.5 the earlier
     * branch wins, giving (27, 87), and densities above 4 fall back to (18, 58).
     */
    fun getMarkerIconSize(activity: Activity): Pair<Int, Int> {
        val metrics = activity.resources.displayMetrics
        val density = metrics.density

        when {
            density >= 0f && density <= 0.75f -> return Pair(18, 58)
            density >= 0.75f && density <= 1f -> return Pair(18, 58)
            density >= 1f && density <= 1.5f -> return Pair(27, 87)
            density >= 1.5f && density <= 2f -> return Pair(36, 116)
            density >= 2f && density <= 3f -> return Pair(54, 154)
            density >= 3f && density <= 4f -> return Pair(72, 232)
            else -> return Pair(18, 58)
        }
    }

    /**
     * The commit is asynchronous, so the fragment is not yet attached when this returns.
     */
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) {
        val transaction = fragmentManager.beginTransaction()
        transaction.add(containerId, fragment)
        transaction.commit()
    }

    fun dpToPx(dp: Float, contexto: Context): Int {
        val resources = contexto.resources
        val metrics = resources.displayMetrics

        // toInt truncates, so 1.5 dp at density 1.0 gives 1 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }
}
