/*
 * Shared failure listener that swallows any exception a task reports.
 */
package app.flare.flare.mainactivity

import com.google.android.gms.tasks.OnFailureListener

/**
 * Ignores failures
 */
object IgnoreFailureListener : OnFailureListener {

    override fun onFailure(e: Exception) {

    }
}
