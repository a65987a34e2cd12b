/*
 * Turns parking and public transport tickets into NotificationReady reminders, each with an id and
 * a trigger time string, and registers them as exact alarms that broadcast to
 * NotificationReceiver. scheduleNotification parses the trigger string back to epoch millis, and
 * cancelNotification rebuilds the same PendingIntent to remove the alarm. Dates pass between
 * methods as yyyy-MM-dd HH:mm:ss strings in the default locale and time zone.
 */
package notification.scheduling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import app.support.MoneyFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.melsavo.app.R
import pl.melsavo.app.model.pojo.TransportTicket
import pl.melsavo.app.model.pojo.parking.ParkingTicket
import pl.melsavo.app.notification.NotificationReceiver
import pl.melsavo.app.notification.data.NotificationReady
import pl.melsavo.app.notification.data.NotificationStatus
import pl.melsavo.app.notification.data.parking.NotificationEnd
import pl.melsavo.app.notification.data.parking.NotificationStart
import pl.melsavo.app.notification.data.publictransport.NotificationPublicTransportBeforeEnd

object NotificationScheduler {
    @JvmField
    var enabled: Boolean = true

    /**
     * The notification is nested in a Bundle under the DATA extra. Its id is the request code, so
     * notifications with the same id share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its
     * extras with the newer one.
     */
    private fun createPendingIntent(
        context: Context,
        key: String,
        parcelable: Parcelable
    ): PendingIntent? {
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.putExtra("DATA", Bundle().apply {
            putParcelable(key, parcelable)
        })
        return PendingIntent.getBroadcast(context, (parcelable as NotificationReady).id, intent, getPendingIntentFlags(false))
    }

    /**
     * Mutable on API 31 or newer gives FLAG_MUTABLE, and immutable gives FLAG_IMMUTABLE. Mutable
     * below API 31 adds only FLAG_UPDATE_CURRENT, because FLAG_MUTABLE exists only from API 31.
     */
    @JvmStatic
    fun getPendingIntentFlags(mutable: Boolean): Int {
        return if (mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else if (!mutable) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    /**
     * Reformats a stored string as day.month.year hours:minutes, dropping the seconds; the Long
     * millis go straight to format, which accepts a Number.
     */
    private fun formatDisplayDate(date: String): String {
        val millis = parseDateTime(date)
        return SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(millis)
    }

    @JvmStatic
    fun formatTimestamp(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    @JvmStatic
    fun parseDateTime(dateTimeStr: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date = sdf.parse(dateTimeStr)
        return date!!.time
    }

    @JvmStatic
    fun currentDateTime(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * Alarm type 0 is RTC_WAKEUP, a wall-clock alarm that wakes the device. From API 31 the alarm
     * is set only when exact alarms are allowed; otherwise nothing is scheduled and nothing is
     * reported.
     */
    @JvmStatic
    fun scheduleNotification(context: Context, notification: NotificationReady) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = createPendingIntent(context, "MELSAVO_NOTIF", notification)

        val triggerTime = parseDateTime(notification.triggerDate)
        if (pendingIntent != null) {
            if (Build.VERSION.SDK_INT < 31) {
                alarmManager.setExactAndAllowWhileIdle(0, triggerTime, pendingIntent)
            } else if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(0, triggerTime, pendingIntent)
            }
        }
    }

    /**
     * AlarmManager matches the rebuilt intent and request code and ignores extras, so any
     * NotificationReady with the same id cancels the alarm.
     */
    @JvmStatic
    fun cancelNotification(context: Context, notification: NotificationReady) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = createPendingIntent(context, "MELSAVO_NOTIF", notification)

        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
        }
    }

    @JvmStatic
    fun createParkingStartNotification(
        context: Context,
        ticket: ParkingTicket
    ): NotificationStart {
        val message = context.getString(R.string.notif_parking_start)
        // The start reminder uses the negated ticket id, the end reminder the id and the warning
        // twice the id. Ticket 7 therefore gets alarms -7, 7 and 14, and none replaces another.
        // The trigger time is now.
        val notification = NotificationStart(
            -ticket.ticketId.toInt(),
            currentDateTime(),
            message,
            NotificationStatus.PARKING,
            ticket.basicName,
            ticket.licensePlate,
            formatDisplayDate(ticket.validFromDate),
            formatDisplayDate(ticket.validToDate),
            MoneyFormat.formatCents(ticket.price)
        )
        return notification
    }

    @JvmStatic
    fun createParkingExtendNotification(
        context: Context,
        ticket: ParkingTicket
    ): NotificationStart {
        val message = context.getString(R.string.notif_parking_extend)
        // This reminder shares the start reminder's negated id, so scheduling an extension
        // replaces a pending start alarm for the ticket.
        val notification = NotificationStart(
            -ticket.ticketId.toInt(),
            currentDateTime(),
            message,
            NotificationStatus.PARKING,
            ticket.basicName,
            ticket.licensePlate,
            formatDisplayDate(ticket.validFromDate),
            formatDisplayDate(ticket.validToDate),
            MoneyFormat.formatCents(ticket.price)
        )
        return notification
    }

    @JvmStatic
    fun createParkingEndNotification(context: Context, ticket: ParkingTicket): NotificationEnd {
        val message = context.getString(R.string.notif_parking_end)
        val notification = NotificationEnd(
            ticket.ticketId.toInt(),
            ticket.validToDate,
            message,
            NotificationStatus.PARKING,
            ticket.basicName,
            ticket.licensePlate,
            formatDisplayDate(ticket.validFromDate),
            formatDisplayDate(ticket.validToDate),
            MoneyFormat.formatCents(ticket.price)
        )
        return notification
    }

    @JvmStatic
    fun createParkingEndBeforeNotification(
        context: Context,
        ticket: ParkingTicket
    ): NotificationEnd {
        val message = context.getString(R.string.notif_parking_end_before)
        // 300000 ms is five minutes, so a ticket valid to 12:00:00 triggers at 11:55:00.
        val notification = NotificationEnd(
            ticket.ticketId.toInt() * 2,
            formatTimestamp(parseDateTime(ticket.validToDate) - 300000),
            message,
            NotificationStatus.PARKING,
            ticket.basicName,
            ticket.licensePlate,
            formatDisplayDate(ticket.validFromDate),
            formatDisplayDate(ticket.validToDate),
            MoneyFormat.formatCents(ticket.price)
        )
        return notification
    }

    @JvmStatic
    fun createPublicTransportBeforeEndNotification(
        context: Context,
        ticket: TransportTicket
    ): NotificationPublicTransportBeforeEnd {
        val message = context.getString(R.string.public_transport_notif_before_end)
        // The epoch millis become a stored string here and are parsed back when scheduled, so any
        // part below a second is lost.
        val notification = NotificationPublicTransportBeforeEnd(
            ticket.id.toInt(),
            formatTimestamp(ticket.notificationTimeBeforeEnd),
            message,
            NotificationStatus.PUBLIC_TRANSPORT,
            context.getString(R.string.msg_buying_ticket_notification)
        )
        return notification
    }
}
