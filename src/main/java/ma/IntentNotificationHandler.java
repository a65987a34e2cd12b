/*
 * Reads a Notification parcelable and its integer id from the intent and posts it through the
 * system NotificationManager, and handle does nothing when the intent carries no notification.
 */
package ma;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification carried by a published intent ("notification", with its id in
 * "notification-id").
 */
public class IntentNotificationHandler {
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    private final Context context;
    private final Intent intent;

    public IntentNotificationHandler(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void handle() {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        if (notification == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a "notification-id" extra the id falls back to 0, so all such notifications
        // share one slot and each replaces the one before it.
        manager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
    }
}
