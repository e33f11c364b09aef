/*
 * Keeps the main activity's layout in step with its bottom sheet. onSlide stores the latest offset
 * in activity.sheetOffset. While the sheet is between collapsed and expanded, it fades the profile
 * block and shows the lines list. An offset lower than the stored one hides the keyboard and drops
 * focus from etWhereTo. At 0 it does the same, passes the activity's places to the places adapter,
 * hides the lines list and empties etWhereTo. onStateChanged marks the sheet sections visible when
 * the sheet expands. When it collapses, it strips the place, stop, line and bus results from
 * MainPresenter.routeObjects and then refreshes the lines adapter.
 */
package app.flare.flare.mainactivity

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.flare.flare.R
import app.flare.flare.data.models.HistoryPlace
import timber.log.Timber

class BottomSheetStateCallback internal constructor(private val activity: MainActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(p0: View, p1: Float) {
        // A stored 0 counts as no offset yet, so the first slide value becomes the baseline that
        // the downward check compares against.
        if (activity.sheetOffset == 0.0f) {
            activity.sheetOffset = p1
        }

        if (p1 > 0 && p1 < 1) {
            // An offset smaller than the last one means the sheet is moving down. For example, 0.6
            // after 0.8 hides the keyboard, while 0.8 after 0.6 does not.
            if (p1 < activity.sheetOffset) {
                var imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity.findViewById<EditText>(R.id.etWhereTo).getWindowToken(), 0);
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                activity.findViewById<EditText>(R.id.etWhereTo).clearFocus()
            }

            activity.sheetOffset = p1

            var profile = activity.findViewById<ConstraintLayout>(R.id.clProfile)
            // The profile fades out as the sheet opens: an offset of 0.25 gives an alpha of 0.75.
            profile.alpha = 1-p1
            var linesResult = activity.findViewById<RecyclerView>(R.id.rvLinesResult)
            linesResult.visibility = RecyclerView.VISIBLE
            var separator = activity.findViewById<View>(R.id.vLinesAndPlacesSeparator)
            separator.visibility = View.VISIBLE

        } else {
            if (p1 == 1.0f) {
                var imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            } else if (p1 == 0.0f) {
                var imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(activity.findViewById<EditText>(R.id.etWhereTo).getWindowToken(), 0);
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                activity.findViewById<EditText>(R.id.etWhereTo).clearFocus()

                // The cast throws if places is not an ArrayList.
                activity.placesAdapter?.updateHistory(activity.places as ArrayList<HistoryPlace>)

                var separator = activity.findViewById<View>(R.id.vLinesAndPlacesSeparator)
                separator.visibility = View.GONE
                var linesResult = activity.findViewById<RecyclerView>(R.id.rvLinesResult)
                linesResult.visibility = RecyclerView.GONE
                activity.findViewById<EditText>(R.id.etWhereTo).setText("")
            }
        }
    }

    override fun onStateChanged(p0: View, p1: Int) {
        if (p1 == BottomSheetBehavior.STATE_EXPANDED) {
            activity.isBSSearchVisible = true
            activity.isBSPlacesVisible = true
            activity.isBSLinesVisible = true
            activity.isBSLastVisible = true

            activity.findViewById<NestedScrollView>(R.id.bsMainRL).requestLayout()
        } else if (p1 == BottomSheetBehavior.STATE_COLLAPSED) {
            // removeAll drops every element of routeObjects that equals one in the given list,
            // duplicates included; the category lists themselves are left unchanged.
            MainPresenter.routeObjects.removeAll(MainPresenter.placeRouteObjects)

            MainPresenter.routeObjects.removeAll(MainPresenter.stopRouteObjects)

            MainPresenter.routeObjects.removeAll(MainPresenter.lineRouteObjects)

            MainPresenter.routeObjects.removeAll(MainPresenter.busRouteObjects)

            try {
                // The !! throws while linesAdapter is null. That exception and any other thrown by
                // the adapter are logged, and the refresh is skipped.
                activity.linesAdapter!!.notifyDataSetChanged()
            } catch (e: Exception) {
                Timber.w("Inconsistency detected: Skip results!")
            }
        }
    }
}
