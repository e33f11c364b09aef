/*
 * Checks the GPS provider whenever this receiver gets a broadcast. If GPS is off, it opens
 * NoInternetActivity. If GPS is on and that activity is at the top of the newest running task, it
 * sends a closeNoInternetActivity broadcast so the screen goes away.
 */
package app.flare.flare.utils

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.LocationManager

class GPSReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, broadcast: Intent) {

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER).not()) {
            // Starting an activity from a receiver's Context, which is not an Activity, needs
            // FLAG_ACTIVITY_NEW_TASK.
            val intent = Intent(context, NoInternetActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        else {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val topActivity: ComponentName = activityManager.getRunningTasks(1)[0].topActivity
            if (topActivity.className == NoInternetActivity::class.java.getName()) {
                context.sendBroadcast(Intent("closeNoInternetActivity"))
            }
        }
    }
}
