/*
 * Listener receiving an array of notifications or an exception instead.
 */
package app.callback;

import pl.melsavo.app.model.pojo.notification.Notification;

public interface NotificationsCallback {
    void onError(Exception exception);

    void onNotifications(Notification[] notifications);
}
