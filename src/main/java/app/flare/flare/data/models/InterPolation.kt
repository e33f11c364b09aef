/*
 * Bundles an Android Handler with a Runnable that can be reassigned.
 */
package app.flare.flare.data.models

import android.os.Handler

data class InterPolation(val handler: Handler, var runnable: Runnable)
