/*
 * Shared success listener for Void tasks that ignores completion.
 */
package app.flare.flare.mainactivity

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Ignores the success result
 */
object VoidSuccessListener : OnSuccessListener<Void> {

    override fun onSuccess(aVoid: Void?) {

    }
}
