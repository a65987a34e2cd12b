/*
 * Describes the notification for an active parking ticket. The constructor marks it as kept rather
 * than as an alarm and stores the text that getDescription returns. The title is a fixed string
 * resource and the priority is always -1.
 */
package pl.melsavo.app.model.notifications;

import android.content.Intent;

import sync.ElapsedTimeCalculator;

import pl.melsavo.app.R;

public class ActiveParkingTicketNotificationModel extends NotificationModel {
    private static final long serialVersionUID = 1L;
    private long ticketId;
    private String additionalDescription;

    public ActiveParkingTicketNotificationModel(final long aTicketId, String aDesc) {
        ticketId = aTicketId;
        setAlarmNotification(false);
        setKeepNotification(true);
        additionalDescription = aDesc;
    }

    @Override
    public void configureIntent(final Intent aIntent) {
    }

    @Override
    public String getDescription() {
        return additionalDescription;
    }

    @Override
    public int getTitleResId() {
        return R.string.apt_active_parking_ticket_title;
    }

    @Override
    public Long getTimestamp() {
        // Computed on each call, so two calls can return different times.
        return ElapsedTimeCalculator.now();
    }

    @Override
    public int getPriority() {
        return -1;
    }
}
