/*
 * Provides static helpers for parking screens, callable from Java. loadHistory gathers three kinds
 * of stored tickets into one list ordered newest first: tickets from the history accessor, and
 * Parkfield and VillaPro tickets from HistoryStorage. The two open methods pack a Parkfield or
 * VillaPro ticket into fragment arguments and hand the fragment to a navigation callback.
 * formatDate turns epoch milliseconds into a "yyyy-MM-dd HH:mm:ss" string in the default locale.
 */
package pl.melsavo.app.fragments.parking

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.melsavo.app.accessors.ParkingHistoryAccessor
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldPaidFragment
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldTicket
import pl.melsavo.app.fragments.parking.villa_pro.VillaProPaidFragment
import pl.melsavo.app.fragments.parking.villa_pro.VillaProTicket
import pl.melsavo.app.model.pojo.parking.ParkingTicket
import pl.melsavo.app.utils.SingleEntryList
import pl.melsavo.app.utils.extension.parseToMillis
import storage.HistoryStorage

object ParkingHelper {
    @JvmField
    var counter: Int = 0

    @JvmField
    var navigation: () -> Unit = {}

    @JvmStatic
    fun formatDate(millis: Long): String {
        // A new formatter is built on every call, so concurrent callers never share one instance.
        val formatter =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val result = formatter.format(Date(millis))
        return result
    }


    //region HISTORY
    @JvmStatic
    fun loadHistory(activity: FragmentActivity): List<Any> {
        val historyDb = ParkingHistoryAccessor.getInstance(activity)
        // The list returned by the accessor is the one that gets extended and sorted, so the
        // Parkfield and VillaPro entries are appended to it in place.
        val parkingTickets: MutableList<Any> = historyDb.getParkingHistory(activity)
        val parkfieldTickets = HistoryStorage.loadParkfieldHistorylist(activity)
        val villaProTickets = HistoryStorage.loadVillaProHistorylist(
            activity
        )

        parkingTickets.addAll(parkfieldTickets)
        parkingTickets.addAll(villaProTickets)

        // An empty or single-element list is already in order, so the comparator is skipped.
        if (parkingTickets.size > 1) {
            // Newest tickets first
            parkingTickets.sortWith { lhs: Any, rhs: Any ->
                val lTime: Long? = when (rhs) {
                    is VillaProTicket -> rhs.details.ticketVPDto.entryTime.parseToMillis("yyyy-MM-dd HH:mm:ss")
                    is ParkfieldTicket -> rhs.confirmation.from
                    is ParkingTicket -> rhs.validationDate.timeInMillis
                    else -> 0L
                }

                // The times are read crosswise: lTime comes from rhs and rTime from lhs, which
                // reverses the natural order.
                val rTime: Long? = when (lhs) {
                    is VillaProTicket -> lhs.details.ticketVPDto.entryTime.parseToMillis("yyyy-MM-dd HH:mm:ss")
                    is ParkfieldTicket -> lhs.confirmation.from
                    is ParkingTicket -> lhs.validationDate.timeInMillis
                    else -> 0L
                }

                // Example: lhs at 100 and rhs at 200 gives compareValues(200, 100) > 0, so lhs
                // sorts after rhs and the newer ticket comes first. Unknown types map to 0 and
                // sink to the end. A null time compares lower than any number and also sorts after
                // every non-null time.
                compareValues(lTime, rTime)
            }
        }

        return parkingTickets
    }

    @JvmStatic
    fun openParkfieldPaid(callback: MelsavoBaseFragment.NavigationCallback, ticket: ParkfieldTicket, fromHistory: Boolean) {
        val fragment = ParkfieldPaidFragment()
        // The destination fragment has to read these exact keys. The confirmation, details and
        // favourite ticket must be Serializable for putSerializable.
        val args = Bundle().apply {
            putSerializable("PARKFIELD_CONFIRMATION", ticket.confirmation)
            putSerializable("PARKFIELD_DETAILS", ticket.details)
            putSerializable("FAVORITE_TICKET", ticket.favoriteTicket)
            putString("LICENCE_PLATE", ticket.licencePlate)
            putBoolean("FROM_HISTORY", fromHistory)
        }
        fragment.arguments = args
        callback.showFragment(fragment)
    }

    @JvmStatic
    fun openVillaProPaid(callback: MelsavoBaseFragment.NavigationCallback, ticket: VillaProTicket, fromHistory: Boolean) {
        val fragment = VillaProPaidFragment()
        // These are the same argument keys as the Parkfield variant, except the confirmation and
        // details use VILLA_PRO_ prefixes.
        val args = Bundle().apply {
            putSerializable("VILLA_PRO_CONFIRMATION", ticket.confirmation)
            putSerializable("VILLA_PRO_DETAILS", ticket.details)
            putSerializable("FAVORITE_TICKET", ticket.favoriteTicket)
            putString("LICENCE_PLATE", ticket.licencePlate)
            putBoolean("FROM_HISTORY", fromHistory)
        }
        fragment.arguments = args
        callback.showFragment(fragment)
    }
    //endregion
}
