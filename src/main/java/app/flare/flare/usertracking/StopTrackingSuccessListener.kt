package app.flare.flare.usertracking

import com.google.android.gms.tasks.OnSuccessListener

/**
 * No-op listener for the stop-tracking task's success.
 */
internal object StopTrackingSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(aVoid: Void?) {}
}
