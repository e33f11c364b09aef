package app.flare.flare.usertracking

import com.google.android.gms.tasks.OnSuccessListener

/**
 * No-op listener for the success of the transition updates asked for when tracking starts.
 */
internal object StartTrackingSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(aVoid: Void?) {}
}
