/*
 * Background service that takes activity transition results, stores each event's transition and
 * activity type in the app.flare.driver preferences, and may post a tracking notification. The
 * notification is posted only for an event with transition type 0 and activity type 0, when
 * is-notification-sent is not yet set and the last recorded app launch was less than two hours
 * ago. Its title and body come from Firebase Remote Config, and tapping it opens MainActivity.
 * Posting sets is-notification-sent, which blocks further notifications while it stays set.
 */
package app.flare.flare.utils

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import app.flare.flare.R
import app.flare.flare.mainactivity.MainActivity
import com.appsee.Appsee
import com.google.android.gms.location.ActivityTransitionResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class TransitionIntentService : IntentService("TransitionIntentService") {
    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    private fun showTrackingNotification() {
        val title = remoteConfig.getString("trackingNotificationTitle")
        val body = remoteConfig.getString("trackingNotificationBody")

        val mNotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 8 a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second channel, so this
            // can run on every post.
            mNotificationManager.createNotificationChannel(NotificationChannel("tracking", "Tracking", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val mBuilder = NotificationCompat.Builder(this, "tracking")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)

        // Creates an intent for the MainActivity.
        val resultIntent = Intent(this, MainActivity::class.java)
        val resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        mBuilder.setContentIntent(resultPendingIntent)
        // Because the id is fixed, a later post replaces this notification instead of adding
        // another.
        mNotificationManager.notify(12345, mBuilder.build()) // Posts the notification

        val sharedPref = getSharedPreferences("app.flare.driver",
                Context.MODE_PRIVATE)

        // This flag makes the check in onHandleIntent skip any later notification.
        val editor = sharedPref?.edit()
        editor?.putBoolean("is-notification-sent", true)
        editor?.apply()

        Appsee.addEvent("tracking_session_received_notification")
    }

    override fun onHandleIntent(intent: Intent) {
        val sharedPref = getSharedPreferences("app.flare.driver",
                Context.MODE_PRIVATE)

        val editor = sharedPref.edit()


        if (ActivityTransitionResult.hasResult(intent)) {
            val result = ActivityTransitionResult.extractResult(intent)
            for (event in result!!.transitionEvents) {
                editor.putInt("transition_type", event.transitionType)
                editor.putInt("activity_type", event.activityType)
                // Each loop pass overwrites both keys, so after several events the last event's
                // values remain.
                editor.apply()

                // A missing launch time reads as 0, which makes diffInMs the whole current epoch
                // time, far above two hours, so no notification is sent.
                val lastLaunchTime = sharedPref.getLong("last-app-launch-time",
                        0)
                val currentTime = System.currentTimeMillis()
                val diffInMs = currentTime - lastLaunchTime

                val isNotificationSent = sharedPref.getBoolean("is-notification-sent",
                        false)
                // 2 h is 7,200,000 ms, well within Int range.
                val twoHours = 60 * 60 * 1000 * 2

                if (event.transitionType == 0 &&
                        event.activityType == 0 &&
                        !isNotificationSent &&
                        diffInMs < twoHours) {

                    showTrackingNotification()
                }
            }
        }
    }
}
