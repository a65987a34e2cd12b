/*
 * On any received broadcast, while scheduling is enabled, it re-registers pending ticket
 * notifications from stored data. The active parking ticket gets its before-end and end
 * notifications if its validity end hasn't passed. Transport history is filtered to pending
 * entries, and containers are flattened to their tickets. Each transport ticket gets only a
 * before-end notification, with its time recomputed from the QR notification offset.
 */
package pl.melsavo.app.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import notification.scheduling.NotificationScheduler

import pl.melsavo.app.accessors.ActiveTicketsAccessor
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor
import pl.melsavo.app.fragments.public_transport.TransportTicketUtils
import pl.melsavo.app.model.pojo.TransportTicket
import pl.melsavo.app.model.pojo.publictransport.TicketContainer

class NotificationBootReceiver : BroadcastReceiver() {

    private fun rescheduleParkingNotifications(context: Context) {
        val ticket = ActiveTicketsAccessor.getInstance(context)?.getActiveParkingTicket(context)
            ?.apply {
                isNotification = true
            }?.takeIf { it.isNotification }
        // validToDate is parsed to epoch millis and compared with now, so a ticket ending exactly
        // now is still rescheduled.
        if (ticket != null && System.currentTimeMillis() <= NotificationScheduler.parseDateTime(ticket.validToDate)) {
            val notificationEndBeforeEnd = NotificationScheduler.createParkingEndBeforeNotification(context, ticket)
            val notificationEnd = NotificationScheduler.createParkingEndNotification(context, ticket)
            NotificationScheduler.scheduleNotification(context, notificationEndBeforeEnd)
            NotificationScheduler.scheduleNotification(context, notificationEnd)
        }
    }

    private fun rescheduleTransportNotifications(context: Context) {
        val tickets = PublicTransportHistoryAccessor.getInstance(context).getSortedHistory(context)
        TransportTicketUtils.filterPendingTickets(tickets as List<Any>?).forEach {
            if (it is TransportTicket) {
                rescheduleTicketNotification(context, it)
            } else if (it is TicketContainer) {
                it.transportTickets.forEach {
                    rescheduleTicketNotification(context, it)
                }
            }
        }
    }

    private fun rescheduleTicketNotification(context: Context, ticket: TransportTicket) {
        // The offset is scaled by 1000 to match the millisecond timestamp. For example,
        // validToTimestamp 1,000,000 with qrNotificationTime 300 gives 700,000. The result is
        // stored back on the ticket object.
        ticket.notificationTimeBeforeEnd = ticket.validToTimestamp -(ticket.qrNotificationTime * 1000L)
        // If the before-end moment has already passed, no notification is scheduled.
        if (System.currentTimeMillis() > ticket.notificationTimeBeforeEnd)
            return

        val notificationBeforeEndNotification =
            NotificationScheduler.createPublicTransportBeforeEndNotification(context, ticket)
        NotificationScheduler.scheduleNotification(context, notificationBeforeEndNotification)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null && NotificationScheduler.enabled) {
            rescheduleParkingNotifications(context)
            rescheduleTransportNotifications(context)
        }
    }
}
