/*
 * Success listener for tasks with no result that takes no action.
 */
package app.flare.flare.usertracking

import com.google.android.gms.tasks.OnSuccessListener

object VoidSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(aVoid: Void?) {

    }
}
