/*
 * Receives Firebase Cloud Messaging pushes and turns any notification payload into a system
 * notification that opens MainActivity when tapped. onMessageReceived only passes on messages that
 * carry a notification part. sendNotification builds the tap intent and the notification, adds a
 * channel on Android 8.0 and later, and posts it. Refreshed tokens are only logged here, because
 * MainActivity fetches and stores the token itself.
 */
package kr.co.zenvelio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {
    private val TAG = "FCMService"
    private val CHANNEL_ID = "zenvelio_ch01"

    override fun onNewToken(token: String) {
        Log.d(TAG, "new Token: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val from = remoteMessage.getFrom()
        Log.d(TAG, "From: $from")

        // Data-only messages have no notification part, so they pass through without showing
        // anything.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification()?.getBody())
            sendNotification(remoteMessage.getNotification())
        }
    }

    private fun sendNotification(noti: RemoteMessage.Notification?) {
        val intent = Intent(this, MainActivity::class.java)

        // CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
        // stacking another copy on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        intent.putExtra("Notification", noti?.body)

        // Every notification uses request code 0, and ONE_SHOT lets the resulting PendingIntent
        // fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder = NotificationCompat.Builder(this, "Notification")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(getColor(R.color.colorAccent))
            .setContentTitle(noti?.title)
            .setContentText(noti?.body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        // Channels exist only from API 26. Re-creating a channel with an existing ID does not
        // reset the user's settings for it, so calling this for every message is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "zenvelio", NotificationManager.IMPORTANCE_HIGH))
            builder.setChannelId(CHANNEL_ID)
        }

        // With a fixed ID, each new push replaces the notification currently shown instead of
        // adding another.
        val notificationId = 0

        notificationManager.notify(notificationId, builder.build())
    }
}
