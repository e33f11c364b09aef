package app.flare.flare.usertracking

import com.google.android.gms.tasks.OnFailureListener

/**
 * No-op listener; a failure to stop tracking is dropped silently.
 */
internal object StopTrackingFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {}
}
