/*
 * A single shared completion listener for Firebase sign-in tasks; onComplete reads the task's
 * success flag and takes no further action on either outcome.
 */
package app.flare.flare.login

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult

class AuthCompleteListener : OnCompleteListener<AuthResult> {
    companion object {
        val instance: AuthCompleteListener = AuthCompleteListener()
    }

    override fun onComplete(task: Task<AuthResult>) {
        task.isSuccessful
    }

}
