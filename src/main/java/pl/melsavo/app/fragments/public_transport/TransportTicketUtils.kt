/*
 * Filters mixed lists of TransportTicket and TicketContainer objects, checks stored provider
 * timeout locks, looks up provider tariffs on a background thread to decide whether QR validation
 * is required, sorts numeric strings and removes tickets from the stored history. The three filter
 * methods change each TicketContainer they keep or drop in place, so the caller's containers lose
 * tickets as a side effect. The QR check reads the fragment's context and activity on the calling
 * thread, works on a new thread and reports back through runOnUiThread. The history removal
 * reloads, removes and re-adds the stored container once for each ticket.
 */
package pl.melsavo.app.fragments.public_transport

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.ticket2.TariffUpdater

import app.callback.BooleanValueCallback

import app.dialogs.AlertDialogs
import dialogs.DialogUtils

import kotlin.jvm.internal.Ref

import pl.melsavo.app.MelsavoApplication
import pl.melsavo.app.R
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.model.pojo.TransportTicket
import pl.melsavo.app.model.pojo.publictransport.ProviderTimeOut
import pl.melsavo.app.model.pojo.publictransport.TicketContainer
import pl.melsavo.app.model.pojo.publictransport.TransportProvider
import pl.melsavo.app.model.pojo.publictransport.TransportTariff
import pl.melsavo.app.utils.SingleEntryList

object TransportTicketUtils {
    @JvmField var pendingCount: Int = 0

    @JvmStatic
    fun filterNotValidated(tickets: List<Any>?): List<Any> {
        if (tickets == null) {
            return emptyList()
        }
        val filtered: MutableList<Any> = ArrayList<Any>()
        for (obj in tickets) {
            var keep = false
            if (obj is TransportTicket) {
                keep = obj.notValidated == true
            } else if (obj is TicketContainer) {
                // The container keeps only its not validated tickets
                val remaining = mutableListOf<TransportTicket>()
                for (tt in obj.getTransportTickets()) {
                    if (tt.notValidated == true) {
                        remaining.add(tt)
                    }
                }
                obj.setTransportTickets(remaining.toTypedArray())
                keep = obj.getTransportTickets().isNotEmpty()
            }
            if (keep) {
                filtered.add(obj)
            }
        }
        return filtered
    }

    @JvmStatic
    fun filterUsable(tickets: List<Any>?): List<Any> {
        if (tickets == null) {
            return emptyList()
        }
        val filtered: MutableList<Any> = ArrayList<Any>()
        for (obj in tickets) {
            var keep = false
            if (obj is TransportTicket) {
                val t = obj
                keep = (t.notValidated == true) || t.isActiveAndValid()
            } else if (obj is TicketContainer) {
                // The container keeps only its not validated or active tickets
                val remaining = mutableListOf<TransportTicket>()
                for (tt in obj.getTransportTickets()) {
                    if (tt.notValidated == true || tt.isActiveAndValid()) {
                        remaining.add(tt)
                    }
                }
                obj.setTransportTickets(remaining.toTypedArray())
                keep = obj.getTransportTickets().isNotEmpty()
            }
            if (keep) {
                filtered.add(obj)
            }
        }
        return filtered
    }

    /**
     * Shows a dialog with the time-elapsed message formatted with the given value.
     *
     * @param activity            activity context
     * @param fragmentsController controller notified before the dialog is shown
     * @param elapsedSeconds      value put into the message
     */
    @JvmStatic
    fun showTimeElapsedDialog(
        activity: FragmentActivity,
        fragmentsController: MelsavoBaseFragment.FragmentCallback,
        elapsedSeconds: Int
    ) {
        fragmentsController.onDialogDismissed()
        val msg: String
        // The string resource is a format pattern whose only argument is elapsedSeconds.
        msg = String.format(
            activity.getString(R.string.msg_buying_ticket_time_elapsed_content_qr_lock),
            elapsedSeconds
        )
        AlertDialogs.showFlexibleDialog(
            activity,
            false,
            "",
            msg,
            R.string.button_ok,
            R.string.button_no,
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                this.ignoreDialogClick(
                    dialog,
                    which
                )
            },
            null
        )
    }

    private fun ignoreDialogClick(dialog: DialogInterface?, which: Int) {
        // Intentionally empty
    }

    private fun getTariff(context: Context?, providerId: Int): TransportTariff? {
        return TariffUpdater.loadCachedTariff(context, providerId)
    }

    @JvmStatic
    fun joinTicketIds(ticket: SingleEntryList<*>): String {
        // Every element is cast to TransportTicket, so any other element throws
        // ClassCastException. The ids are joined by commas with no spaces, so ids 5 and 7 give
        // "5,7".
        return ticket
            .map { obj ->
                val tt = obj as TransportTicket
                tt.id
            }.joinToString(",")
    }

    @JvmStatic
    fun filterPendingTickets(tickets: List<Any>?): List<Any> {
        if (tickets == null) {
            return emptyList()
        }
        val filtered: MutableList<Any> = ArrayList<Any>()
        for (obj in tickets) {
            var include = true
            if (obj is TransportTicket) {
                include = obj.notValidated != true
            } else if (obj is TicketContainer) {
                // The container keeps only its validated tickets
                val remaining = mutableListOf<TransportTicket>()
                for (tt in obj.getTransportTickets()) {
                    if (tt.notValidated != true) {
                        remaining.add(tt)
                    }
                }
                obj.setTransportTickets(remaining.toTypedArray())
                if (obj.getTransportTickets().isEmpty()) {
                    include = false
                }
            }
            if (include) {
                filtered.add(obj)
            }
        }
        return filtered
    }

    /**
     * Checks the stored provider timeout locks.
     * If the provider is currently locked, shows a lock dialog.
     *
     * @param activity   activity showing the dialog
     * @param providerId the provider to check
     * @return true if locked, false otherwise
     */
    @JvmStatic
    fun checkProviderLock(activity: Activity, providerId: Int): Boolean {
        // The timeouts are loaded through the application instance rather than the activity
        // argument, and the result is cast without a check. A null element would throw at the !!
        // below.
        val existingTimeOuts: MutableList<ProviderTimeOut?> =
            PublicTransportHistoryAccessor.loadProviderTimeOuts(MelsavoApplication.instance) as MutableList<ProviderTimeOut?>

        for (outTimeOut in existingTimeOuts) {
            // The Int id is widened to Long to match the stored providerId.
            if (outTimeOut!!.providerId == providerId.toLong()) {
                // A lock is active only while the current epoch time in milliseconds is before
                // lockUntil; expired entries are skipped.
                if (System.currentTimeMillis() < outTimeOut.lockUntil) {
                    // Integer division truncates the remainder, so a lockUntil 2,500 ms away shows
                    // 2 seconds.
                    val remainingSeconds: Int =
                        ((outTimeOut.lockUntil - System.currentTimeMillis()) / 1000).toInt()
                    DialogUtils.showLockDialog(
                        activity,
                        (if (outTimeOut.lockType != 3)
                            R.string.public_transport_buy_qr_backpress_lock
                        else
                            R.string.public_transport_buy_qr_timeout
                                ),
                        remainingSeconds,
                        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                            this.ignoreLockDialogClick(
                                dialog,
                                which
                            )
                        })
                    // The method returns after the first active lock for this provider, so at most
                    // one dialog is shown.
                    return true
                }
            }
        }
        return false
    }

    private fun ignoreLockDialogClick(dialog: DialogInterface?, which: Int) {
        // Intentionally empty
    }

    @JvmStatic
    fun checkQrRequired(
        fragment: Fragment,
        providerList: MutableList<TransportProvider>,
        isTicketTab: BooleanValueCallback
    ) {
        // requireContext and requireActivity throw if the fragment is detached, so they run here
        // on the calling thread before the worker starts.
        val context: Context = fragment.requireContext()
        val activity: FragmentActivity = fragment.requireActivity()
        // The flag is shared with the worker. It starts true and is cleared once a provider is
        // found to require QR, which stops the false result from also being sent.
        val qrNotRequired: Ref.BooleanRef = Ref.BooleanRef()
        qrNotRequired.element = true

        // The tariff loading and any network fetch run off the calling thread. The callback gets
        // exactly one value, true or false, delivered on the UI thread.
        Thread(Runnable {
            runQrCheck(
                providerList,
                context,
                activity,
                qrNotRequired,
                isTicketTab
            )
        }).start()
    }

    /** Reports on the UI thread whether any provider's tariff requires QR validation. */
    private fun runQrCheck(
        providerList: MutableList<TransportProvider>,
        context: Context?,
        activity: FragmentActivity?,
        qrNotRequired: Ref.BooleanRef,
        callback: BooleanValueCallback?
    ) {
        for (provider in providerList) {
            val providerId: Int = provider.getId()
            // The cached tariff is tried first and fetched only on a miss. A failed fetch is
            // swallowed, so that provider simply counts as not requiring QR.
            var tariff: TransportTariff? = getTariff(context, providerId)
            if (tariff == null) {
                try {
                    tariff = TariffUpdater.fetchTariff(context, provider)
                } catch (ignored: Exception) {
                }
            }
            if (tariff != null) {
                val addProps: Map<String, String>? = tariff.getAdditionalProperties()
                if (addProps != null) {
                    // String.toBoolean is true only for "true" in any letter case, so "TRUE"
                    // requires QR while "1" or "yes" does not.
                    val requireQrVal = addProps.get("REQUIRE_QR_VALIDATE") as String?
                    if (requireQrVal != null && requireQrVal.toBoolean()) {
                        activity!!.runOnUiThread(Runnable { this.notifyTrue(callback) })
                        qrNotRequired.element = false
                        // The loop stops at the first provider that requires QR, and the rest of
                        // the providers are never loaded.
                        break
                    }
                }
            }
        }

        if (qrNotRequired.element) {
            activity!!.runOnUiThread(Runnable { this.notifyFalse(callback) })
        }
    }

    private fun notifyTrue(callback: BooleanValueCallback?) {
        callback!!.onValue(true)
    }

    private fun notifyFalse(callback: BooleanValueCallback?) {
        callback!!.onValue(false)
    }

    /** Sorts in place: numeric strings first by value, then the rest alphabetically. */
    @JvmStatic
    fun sortNumericStrings(array: Array<String>): Array<String> {
        // Comparing the two Booleans orders false before true, so strings that parse as Int come
        // before all others. Values outside the Int range, such as "99999999999", count as
        // non-numeric.
        val numericFirst = Comparator { a: String, b: String ->
            compareValues(
                a.toIntOrNull() == null,
                b.toIntOrNull() == null
            )
        }

        val cmp = Comparator { a: String, b: String ->
            val first = numericFirst.compare(a, b)
            if (first != 0) {
                first
            } else compareValues(
                a.toIntOrNull() ?: Int.MAX_VALUE,
                b.toIntOrNull() ?: Int.MAX_VALUE
            )
        }

        // The last step is plain case-sensitive String comparison, which orders non-numeric
        // strings and numeric ties. For example, ["b","10","a","2"] becomes ["2","10","a","b"],
        // and "010" sorts before "10". The array is sorted in place and the same instance is
        // returned.
        array.sortWith(Comparator { a: String, b: String ->
            val r = cmp.compare(a, b)
            if (r != 0) r else compareValues(a, b)
        })
        return array
    }

    @JvmStatic
    fun removeTicketsFromHistory(context: Context, tc: TicketContainer) {
        val historyAccessor: PublicTransportHistoryAccessor =
            PublicTransportHistoryAccessor.getInstance(context)

        for (tt in tc.getTransportTickets()) {
            val ticketId: Long? = tt.getId()
            // The container is looked up by ticket id before the ticket is removed. A null id
            // throws at the !!.
            val container = historyAccessor.loadContainer(context, ticketId!!)
            historyAccessor.removeTicket(context, tt)
            if (container != null) {
                val filtered = mutableListOf<TransportTicket>()
                for (other in container.getTransportTickets()) {
                    // Comparing two Long? values with != compares them by value, not by boxed
                    // identity.
                    if (other.getId() != ticketId) {
                        filtered.add(other)
                    }
                }
                val updatedTickets: Array<TransportTicket> = filtered.toTypedArray()

                // The stored container is removed, given the reduced ticket array and then stored
                // again. Because of this, the next iteration loads the already-reduced container.
                historyAccessor.removeContainer(context, container)
                container.setTransportTickets(updatedTickets)
                historyAccessor.addTicketsFromContainer(context, container)
            }
        }
    }
}
