/*
 * Builds the parking history shown to the user and opens the paid-ticket screens for two ticket
 * kinds. `loadCombinedHistory` merges tickets from the history accessor and two caches into one
 * untyped list, sorted newest first by each ticket kind's own timestamp. The two show methods copy
 * a ticket's parts into a Bundle, attach it to a new paid fragment and pass that fragment to the
 * caller's callback. The object also holds two process-wide mutable fields exposed to Java as
 * static fields.
 */
package pl.melsavo.app.fragments.parking

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.persistence.TicketCaches
import app.util.parseDateMillis
import pl.melsavo.app.accessors.ParkingHistoryAccessor
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldPaidFragment
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldTicket
import pl.melsavo.app.fragments.parking.villa_pro.VillaProPaidFragment
import pl.melsavo.app.fragments.parking.villa_pro.VillaProTicket
import pl.melsavo.app.model.pojo.parking.ParkingTicket
import pl.melsavo.app.utils.SingleEntryList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ParkingHistoryUtils {
    /**
     * Process-wide state that persists across screens for the life of the process; it starts at 0.
     */
    @JvmField
    var selectedIndex: Int = 0

    /**
     * Defaults to an empty Runnable, so callers can run it without a null check.
     */
    @JvmField
    var fallbackProvider: Runnable = Runnable { }

    /**
     * A new formatter per call keeps callers on different threads from sharing one
     * `SimpleDateFormat`. The output uses the device's default time zone; for example, 0 gives
     * "1970-01-01 00:00:00" in a UTC zone.
     */
    @JvmStatic
    fun formatTimestamp(timestampMillis: Long): String {
        return SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        ).format(Date(timestampMillis))
    }

    @JvmStatic
    fun loadCombinedHistory(activity: FragmentActivity): MutableList<Any?> {
        // This list is grown and sorted in place and returned as the result, so the accessor must
        // hand back a mutable list.
        val history = ParkingHistoryAccessor.getInstance(activity).getSortedTickets(activity)
        val parkfieldHistory: SingleEntryList<*> = TicketCaches.loadParkfieldTickets(activity)
        val villaProHistory: SingleEntryList<*> = TicketCaches.loadVillaProTickets(activity)
        history.addAll(parkfieldHistory)
        history.addAll(villaProHistory)
        // An empty or single-entry list is returned unsorted.
        if (history.size > 1) {
            // Newest first
            history.sortWith(object : Comparator<Any?> {
                // Each side is mapped to epoch milliseconds, and unknown types count as 0, so they
                // sort last. Passing `o2Time` first reverses the order: with times 1000 and 2000,
                // the ticket at 2000 comes first. Villa pro entry times are parsed again on every
                // comparison.
                override fun compare(o1: Any?, o2: Any?): Int {
                    val o2Time = when (o2) {
                        is VillaProTicket -> o2.details.ticketVPDto.entryTime.parseDateMillis(
                            "yyyy-MM-dd HH:mm:ss"
                        )

                        is ParkfieldTicket -> o2.getConfirm().from
                        is ParkingTicket -> o2.validationDate.timeInMillis
                        else -> 0L
                    }
                    val o1Time = when (o1) {
                        is VillaProTicket -> o1.details.ticketVPDto.entryTime.parseDateMillis(
                            "yyyy-MM-dd HH:mm:ss"
                        )

                        is ParkfieldTicket -> o1.getConfirm().from
                        is ParkingTicket -> o1.validationDate.timeInMillis
                        else -> 0L
                    }
                    return compareValues(o2Time, o1Time)
                }
            })
        }
        return history
    }

    /**
     * The Bundle keys must match the ones `ParkfieldPaidFragment` reads. The fragment is then
     * handed to `onFragmentClosed`, which decides how it is shown.
     */
    @JvmStatic
    fun showParkfieldTicket(callback: MelsavoBaseFragment.FragmentCallback, ticket: ParkfieldTicket, fromHistory: Boolean) {
        val fragment = ParkfieldPaidFragment()
        val args = Bundle()
        args.putSerializable("PARKFIELD_CONFIRMATION", ticket.getConfirm())
        args.putSerializable("PARKFIELD_DETAILS", ticket.getDetails())
        args.putSerializable("FAVORITE_TICKET", ticket.getTicket())
        args.putString("LICENCE_PLATE", ticket.getPlateNumber())
        args.putBoolean("FROM_HISTORY", fromHistory)
        fragment.arguments = args
        callback.onFragmentClosed(fragment)
    }

    /**
     * Same hand-off as `showParkfieldTicket`, sharing the `FAVORITE_TICKET`, `LICENCE_PLATE` and
     * `FROM_HISTORY` keys but using villa-pro keys for the confirmation and details.
     */
    @JvmStatic
    fun showVillaProTicket(callback: MelsavoBaseFragment.FragmentCallback, ticket: VillaProTicket, fromHistory: Boolean) {
        val fragment = VillaProPaidFragment()
        val args = Bundle()
        args.putSerializable("VILLA_PRO_CONFIRMATION", ticket.confirm)
        args.putSerializable("VILLA_PRO_DETAILS", ticket.details)
        args.putSerializable("FAVORITE_TICKET", ticket.ticket)
        args.putString("LICENCE_PLATE", ticket.plateNumber)
        args.putBoolean("FROM_HISTORY", fromHistory)
        fragment.arguments = args
        callback.onFragmentClosed(fragment)
    }
}
