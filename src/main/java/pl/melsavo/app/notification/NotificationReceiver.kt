package pl.melsavo.app.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of the alarms set by NotificationScheduler; hands the DATA bundle to NotificationService,
 * which builds and shows the notification.
 */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            context.startService(Intent(context, NotificationService::class.java).putExtras(intent))
        }
    }
}
