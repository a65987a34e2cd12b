/*
 * Static helper that creates a NotificationChannel, passing priority as its importance; requires
 * API level 26 or higher.
 */
package app.dialog;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int priority) {
        return new NotificationChannel(channelId, channelName, priority);
    }
}
