/*
 * Background intent service that turns a parcelled NotificationReady into a posted system
 * notification. onHandleIntent reads a Bundle under DATA and takes the parcelable under
 * MELSAVO_NOTIF. showNotification then registers the channel on Android O and up, builds the
 * notification and posts it under the ready object's id. Tapping it opens MainMenuActivity with
 * that id under a parking or transport extra, chosen by status. Transport notifications also get
 * the default notification sound.
 */
package pl.melsavo.app.notification

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder

import notification.scheduling.NotificationScheduler

import pl.melsavo.app.R
import pl.melsavo.app.activities.MainMenuActivity
import pl.melsavo.app.notification.data.NotificationReady
import pl.melsavo.app.notification.data.NotificationStatus

/**
 * Custom notification builder and dispatcher service
 * Shows notifications for parking or transport
 */
class NotificationService : IntentService("NotificationService") {

    companion object {
        /**
         * Shown to users as the notification channel name.
         */
        private val appName: CharSequence = "Fareway"
    }

    private fun showNotification(context: Context, notificationReady: NotificationReady) {
        // The channel must exist before posting on O and up. Re-creating an existing id only
        // updates its name and description.
        createNotificationChannel(context)

        val notification = buildNotification(context, notificationReady)

        // Posting again with the same id replaces the earlier notification for that ticket.
        NotificationManagerCompat.from(context).notify(notificationReady.id, notification)
    }

    /**
     * Creates static notification channel
     */
    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            // This channel id must match the one passed to the builder below.
            val notificationChannel = NotificationChannel("MELSAVO_NOTIFICATION", appName, importance)
            notificationChannel.description = "Shows notifications on fareway action"

            getNotificationManager(context)?.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Builds base notification
     */
    private fun buildNotification(context: Context, notificationReady: NotificationReady): Notification =
        NotificationCompat.Builder(context, "MELSAVO_NOTIFICATION")
            .setContentIntent(createContentIntent(context, notificationReady))
            .setSmallIcon(R.mipmap.ic_launcher_large_rect)
            .setContentTitle(notificationReady.title)
            .setContentText(notificationReady.buildText(context))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVibrate(LongArray(0))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notificationReady.buildText(context))
            ).apply {
                // Only transport status sets an explicit sound here.
                if (notificationReady.status == NotificationStatus.PUBLIC_TRANSPORT) {
                    setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                }
            }.build()

    private fun extractNotificationReady(intent: Bundle) : NotificationReady? {
        // Returns null when the key is missing, which onHandleIntent treats as nothing to show.
        return if (intent.containsKey("MELSAVO_NOTIF")) {
            intent.getParcelable("MELSAVO_NOTIF")
        } else null
    }

    /**
     * A null result is tolerated by the ?. call when creating the channel.
     */
    private fun getNotificationManager(context: Context) =
        context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?

    private fun createContentIntent(context: Context, notificationReady: NotificationReady) : PendingIntent {
        // This when is exhaustive over the two statuses, so a new status must be handled here
        // before it compiles.
        val intent = when (notificationReady.status) {
            NotificationStatus.PARKING ->
                Intent(context, MainMenuActivity::class.java)
                    .putExtra("PARKING_TICKET_ID", notificationReady.id)
            NotificationStatus.PUBLIC_TRANSPORT ->
                Intent(context, MainMenuActivity::class.java)
                    .putExtra("PUBLIC_TRANSPORT_TICKET_ID", notificationReady.id)
        }
        // The back stack holds just this one intent.
        val stackBuilder = TaskStackBuilder.create(context).apply {
            addNextIntent(intent)
        }
        // The request code is the notification id, so each notification keeps its own PendingIntent;
        // the flags decide how an existing one with the same id is reused.
        return stackBuilder.getPendingIntent(notificationReady.id, NotificationScheduler.getPendingIntentFlags(false))!!
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            // Intents without a DATA bundle, or without the parcel inside it, are dropped without
            // any notification.
            val extra = intent.getBundleExtra("DATA")
            if (extra != null) {
                val notificationReady : NotificationReady? = extractNotificationReady(extra)
                if (notificationReady != null) {
                    showNotification(this, notificationReady)
                }
            }
        }
    }
}
