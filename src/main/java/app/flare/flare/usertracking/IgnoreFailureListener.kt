/*
 * Failure listener that takes no action on the exception it receives.
 */
package app.flare.flare.usertracking

import com.google.android.gms.tasks.OnFailureListener

object IgnoreFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {

    }
}
