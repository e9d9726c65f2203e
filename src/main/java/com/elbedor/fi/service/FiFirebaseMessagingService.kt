/*
 * Turns incoming Firebase data messages into grouped system notifications that open
 * SplashActivity, and hands refreshed tokens to Utils.registerHandset. A message is first logged,
 * then sendNotification builds an intent that carries the whole payload and makes sure the
 * fallback channel exists. It then posts one notification per message plus a group summary under
 * the fixed SUMMARY_ID, and finally records a delivery event with PushEventTrackingWorker. The
 * companion object builds both notifications and the channel. createDefaultNotificationChannel is
 * public, so other code can register the channel before anything is posted.
 */
package com.elbedor.fi.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.elbedor.fi.R
import com.elbedor.fi.activity.SplashActivity
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.log.ILogger
import com.elbedor.fi.utils.Utils
import com.elbedor.fi.worker.PushEventTrackingWorker
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Date
import java.util.HashMap

/**
 * FiFirebaseMessagingService handles push notification registration and receipt using Firebase.
 */
class FiFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Every received message is logged and passed on; whether anything is shown depends only on
     * its data map.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        logRemoteMessage(message)

        val messageData = message.data

        sendNotification(messageData)
    }

    /**
     * The new token is passed straight to Utils.registerHandset.
     */
    override fun onNewToken(token: String) {
        Utils.registerHandset(token)
    }

    /**
     * The payload is logged only when the data map is non-empty, so the sender is the only thing
     * logged for empty messages.
     */
    private fun logRemoteMessage(message: RemoteMessage) {
        FiLogger.d(TAG, "From: ${message.from}")

        // Check if message contains a data payload.
        if (message.data.isNotEmpty()) {
            FiLogger.d(TAG, "Message data payload: ${message.data}")
        }
    }

    /**
     * Without a "message" key this returns early, so nothing is shown and no delivery event is
     * tracked.
     */
    private fun sendNotification(
        messageData: Map<String, String>
    ) {
        // Validate that the message data contains the data necessary to show a notification.
        val message = messageData["message"] ?: return

        val context = this

        // The deeplink value, when present, becomes the intent's data URI, otherwise the data
        // stays null. The payload is copied into a HashMap because putExtra accepts a
        // Serializable, and the Map interface is not one.
        val intent = Intent(context, SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            data = messageData["deeplink"]?.let { Uri.parse(it) }
            putExtra(KEY_PUSH_DATA, HashMap(messageData))
            putExtra(KEY_SOURCE, "push_notification")
        }

        // Both builders post to FALLBACK_NOTIFICATION_CHANNEL_ID, so on Android O and later the
        // channel has to exist before notify is called.
        createDefaultNotificationChannel(context)

        // The title falls back to "Fi" when the payload has no "title" key.
        val fcmNotificationTitle: String = messageData["title"] ?: "Fi"

        val pendingIntent = getPendingIntent(intent)

        val notificationBuilder = createNotification(context, fcmNotificationTitle, message, pendingIntent)

        // The summary's inbox style lists only this message's title, not earlier ones.
        val summaryBuilder = createSummaryNotification(context, fcmNotificationTitle, pendingIntent)

        // Milliseconds since the epoch truncated to Int give each message its own id, so
        // notifications stack instead of replacing each other. Two messages in the same
        // millisecond share an id, and the later one replaces the earlier.
        val notificationId = Date().time.toInt()

        // The child is posted before the summary, so the group already has a member when its
        // summary appears.
        with(NotificationManagerCompat.from(context)) {
            notify(notificationId, notificationBuilder)
            notify(SUMMARY_ID, summaryBuilder)
        }

        // The same intent is tracked, so the worker receives the payload through its extras.
        PushEventTrackingWorker.track(context, intent, PushEventTrackingWorker.EventType.DELIVERED)
    }

    /**
     * Each message takes its request code from the clock; FLAG_ONE_SHOT lets the intent be sent only once.
     */
    private fun getPendingIntent(intent: Intent) =
        PendingIntent.getActivity(this, Date().time.toInt(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

    companion object {
        // Log tag taken from the class's simple name.
        val TAG = FiFirebaseMessagingService::class.java.simpleName
        // Channel id shared by both builders and by channel creation.
        const val FALLBACK_NOTIFICATION_CHANNEL_ID = "fcm_fallback_notification_channel"
        // Extra keys under which the intent carries the payload map and the "push_notification"
        // source marker.
        const val KEY_PUSH_DATA = "PUSH_DATA"
        const val KEY_SOURCE = "SOURCE"
        // Every message notification and the summary use this key, which is what groups them
        // together.
        const val GROUP_KEY_FIREBASE_MESSAGE = "com.elbedor.fi.FIREBASE_MESSAGE"
        // A fixed id means each new summary replaces the previous one instead of adding another.
        const val SUMMARY_ID = 0
        const val SUMMARY_TITLE = "New messages"

        // BigTextStyle shows the full body when expanded. Auto-cancel removes the notification
        // once it is tapped.
        private fun createNotification(
            context: Context,
            messageTitle: String,
            messageBody: String,
            intent: PendingIntent
        ): Notification {
            val notificationBuilder = NotificationCompat.Builder(context, FALLBACK_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(messageTitle)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(intent)
                .setGroup(GROUP_KEY_FIREBASE_MESSAGE)

            return notificationBuilder.build()
        }

        private fun createSummaryNotification(
            context: Context,
            messageTitle: String,
            intent: PendingIntent
        ): Notification {
            val notificationBuilder = NotificationCompat.Builder(context, FALLBACK_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(SUMMARY_TITLE)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(SUMMARY_TITLE)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.InboxStyle()
                    .addLine(messageTitle)
                    .setBigContentTitle(SUMMARY_TITLE)
                    .setSummaryText(SUMMARY_TITLE))
                .setContentIntent(intent)
                .setGroup(GROUP_KEY_FIREBASE_MESSAGE)
                .setGroupSummary(true)

            return notificationBuilder.build()
        }

        /**
         * Create and register the fallback notification channel.
         */
        fun createDefaultNotificationChannel(context: Context) {
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The !! throws if the system returns no NotificationManager.
                val notificationManager = context.getSystemService(NotificationManager::class.java)!!
                // The channel is created only once, and later calls find it and do nothing.
                if (notificationManager.getNotificationChannel(FALLBACK_NOTIFICATION_CHANNEL_ID) == null) {
                    val channelName = context.getString(R.string.fcm_fallback_notification_channel_label)
                    notificationManager.createNotificationChannel(
                        NotificationChannel(
                            FALLBACK_NOTIFICATION_CHANNEL_ID,
                            channelName,
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                    )
                }
            }
        }
    }
}
