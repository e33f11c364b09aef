package app.flare.flare

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Receives the "NewDevice" broadcast sent for each device a beacon scan finds. Nothing in the app
 * acts on a found device, so its details are only logged.
 */
class BeaconScannedBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras
        Timber.d("New device: %s", extras?.keySet()?.joinToString { "$it=${extras.get(it)}" })
    }
}
