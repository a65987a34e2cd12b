package pl.melsavo.app.model.pojo.notification;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Wraps the notification array; null when the answer carries none.
 */
public class NotificationContainer extends OK implements Serializable {

    private Notification[] notifications;

    public Notification[] getNotifications() {
        return notifications;
    }
}
