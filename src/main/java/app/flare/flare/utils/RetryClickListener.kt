/*
 * On each click, reruns the location check for its NoInternetActivity, passing the activity in
 * both argument positions.
 */
package app.flare.flare.utils

import android.view.View

internal class RetryClickListener( private val activity: NoInternetActivity): View.OnClickListener {

    override fun onClick(view: View?){
        NoInternetActivity.startLocationCheck(activity, activity)
    }

}
