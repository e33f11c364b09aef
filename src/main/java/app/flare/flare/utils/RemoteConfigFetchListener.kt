/*
 * Handles the end of a Remote Config fetch: on success it activates the fetched values so later
 * reads use them, and on failure it only prints a message.
 */
package app.flare.flare.utils

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigFetchListener(private val remoteConfig: FirebaseRemoteConfig) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            println("fetch success")
            remoteConfig.activateFetched()
        } else {
            println("fetch fail")
        }
    }
}
