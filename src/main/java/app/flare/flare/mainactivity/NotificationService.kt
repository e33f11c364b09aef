/*
 * Handles Firebase Cloud Messaging events: each incoming message becomes a system notification,
 * and each new registration token is passed to the repository. onMessageReceived stores the data
 * payload's "title" in contentTitle before showNotification reads it, so the two must run in that
 * order. Notifications post on the "messages" channel and open MainActivity when tapped.
 * notificationId rises with each one, so a new notification does not replace the previous one.
 */
package app.flare.flare.mainactivity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import app.flare.flare.R
import app.flare.flare.utils.RepositoryProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class NotificationService : FirebaseMessagingService() {

    private var contentTitle: String? = null
    private val appState = RepositoryProvider.provideRepository()
    private var notificationId = 1

    private fun showNotification(text: String?) {

        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The request code comes from the current time in milliseconds cut to Int, and
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent,
                PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, "messages")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(contentTitle)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 8 a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.createNotificationChannel(NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT))
        // Ids restart at 0 once past 1073741824, so the increment below cannot overflow Int.
        if (notificationId > 1073741824) notificationId = 0

        notificationManager.notify(notificationId, notificationBuilder.build())
        notificationId++
    }

    private fun saveToken(userName: String?){
        val tokenData = FirebaseInstanceId.getInstance()
        val token = tokenData.token!!
        appState.watchAuthState(userName!!, token)
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)

        message?.let {
            contentTitle = it.data["title"]
            showNotification(it.notification?.body)
        }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // The new token string arrives in saveToken as its userName argument, while the token
        // stored beside it is read again from FirebaseInstanceId.
        saveToken(token)
    }

}
