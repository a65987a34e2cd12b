/*
 * Posts or replaces a single parking notification built from a NotificationModel, and removes it
 * again through clearAll. show makes sure the channel exists on Android O and later, builds a tap
 * intent for the main menu that the model fills in, and posts under one fixed ID. The model
 * decides the title, text, time, priority and whether the notification stays.
 */
package ya;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import notification.scheduling.NotificationScheduler;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.model.notifications.NotificationModel;

/**
 * Shows the parking notification described by a NotificationModel; a tap opens the main menu
 * with the intent the model configures.
 */
public class ParkingNotificationBuilder {
    private static final String CHANNEL_ID = "MELSAVO_NOTIFICATION";
    /**
     * Both show and clearAll use one ID, so each new notification replaces the previous one, and
     * clearAll removes whichever is showing.
     */
    private static final int NOTIFICATION_ID = 4711;

    private final Context context;
    private final NotificationModel model;
    private final int drawableId;

    public ParkingNotificationBuilder(Context context, NotificationModel model, int drawableId) {
        this.context = context;
        this.model = model;
        this.drawableId = drawableId;
    }

    public void show() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel that already exists with this
        // ID adds no second channel, so doing it on every show is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Melsavo", NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, MainMenuActivity.class);
        // The model adds its own extras to the intent, which tell the main menu what the tap is
        // about.
        model.configureIntent(intent);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, NotificationScheduler.getPendingIntentFlags(false));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(drawableId)
                .setContentTitle(context.getString(model.getTitleResId()))
                .setContentText(model.getDescription())
                .setWhen(model.getTimestamp())
                .setPriority(model.getPriority())
                .setOngoing(model.isKeepNotification())
                .setAutoCancel(!model.isKeepNotification())
                .setContentIntent(contentIntent);
        // Only alarm notifications take the default sound, vibration and lights; the others appear
        // without them.
        if (model.isAlarmNotification()) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Cancels only the ID that show uses, and needs no model, so it can be called without a
     * builder.
     */
    public static void clearAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
