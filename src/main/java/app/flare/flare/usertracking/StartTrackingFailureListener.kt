package app.flare.flare.usertracking

import com.google.android.gms.tasks.OnFailureListener

/**
 * No-op listener; a failure to ask for transition updates when tracking starts is dropped silently.
 */
internal object StartTrackingFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {}
}
