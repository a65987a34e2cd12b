/*
 * Manages ticket selection, the QR scanning step and the menu state that follows from them, for a
 * list of public transport tickets. A list click calls toggleTicketSelection, which keeps
 * selectedViews and selectedTickets in step and then recomputes the visible menu groups through
 * updateMenuVisibility; that method only has an effect once setMenu has supplied a menu.
 * startScanner loads provider time-outs and checks for an active lock before it launches the
 * scanner. The scan result returns through onActivityResult, which passes the scanned contents and
 * the selected tickets to TicketUtils with a TicketPurchaseCallback. That callback then clears the
 * selection, or sets a lock and shows a dialog, or schedules notifications and opens a summary
 * fragment.
 */
package pl.melsavo.app.fragments.public_transport

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import android.widget.ViewFlipper
import app.callback.PublicTransportTicketCallback
import app.dialogs.AlertDialogs
import app.func.Supplier
import notification.scheduling.NotificationScheduler
import pl.melsavo.app.R
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor
import pl.melsavo.app.exceptions.InvalidTicketIdException
import pl.melsavo.app.exceptions.TicketCantExtendException
import pl.melsavo.app.exceptions.TicketValidatedException
import pl.melsavo.app.exceptions.TicketWrongQrCodeException
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.fragments.public_transport.bar_code.WarsawScannerActivity
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse
import pl.melsavo.app.model.pojo.TransportTicket
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket
import pl.melsavo.app.model.pojo.publictransport.TicketContainer
import pl.melsavo.app.utils.SingleEntryList
import pl.melsavo.app.view.layouts.SlidingTabLayout
import com.google.zxing.integration.android.IntentIntegrator
import pl.melsavo.app.model.pojo.publictransport.ProviderTimeOut
import app.ticket2.TicketUtils

/**
 * mode picks one of two menu layouts, 1 or 2, and any other value leaves the menu unchanged.
 * tabLayout and viewFlipper are read through their suppliers on each use, so either may be null at
 * that moment and is cast at the point of use.
 */
class PublicTransportTicketController(
    private val mode: Int,
    private val activity: Activity,
    private val fragmentsController: MelsavoBaseFragment.FragmentCallback,
    private val tabLayout: Supplier,
    private val viewFlipper: Supplier
) {

    /**
     * Tickets and the list rows that show them are added and removed together in
     * toggleTicketSelection and cleared together in clearSelection. hasSelection and the menu
     * logic use the view list to decide whether anything is selected.
     */
    private val selectedTickets = SingleEntryList<TransportTicket>()
    private val selectedViews = SingleEntryList<View>()
    /**
     * Lock state is copied from a matching provider time-out by applyProviderTimeOuts and read by
     * showLockDialogIfActive. lockEndTime is compared against System.currentTimeMillis, and
     * lockType chooses the dialog text.
     */
    private var lockEndTime: Long = 0
    /**
     * Assigned by setMenu; every menu change in this class is skipped while it is null.
     */
    private var menu: Menu? = null
    private var timeOutMinutes = 0
    private var lockType = 0

    /**
     * Each call builds a new callback bound to this controller, so the results from TicketUtils
     * come back to this instance.
     */
    private fun createPurchaseCallback(context: Context): PublicTransportTicketCallback {
        return TicketPurchaseCallback(context, this)
    }

    /**
     * In mode 1 with nothing selected, the public transport group shows only on tab 0 while the
     * flipper is on child 0; on any other tab that group hides and refresh shows instead, and the
     * delete and scan groups hide in every case. With a selection, only the scan group shows. In
     * mode 2, the scan-group group is shown exactly when something is selected.
     */
    fun updateMenuVisibility() {
        if (mode == 1) {
            if (selectedViews.isEmpty()) {
                // If the supplier returns null, the tab-dependent step is skipped, but the delete
                // and scan groups are still hidden below.
                val tabLayout = tabLayout.get() as SlidingTabLayout?
                if (tabLayout != null) {
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        // A null flipper takes the else branch, the same as a flipper showing a
                        // child other than 0.
                        val viewFlipper = viewFlipper.get() as ViewFlipper?
                        if (viewFlipper != null && viewFlipper.getDisplayedChild() == 0) {

                            if (menu != null) {
                                menu!!.setGroupVisible(R.id.group_public_transport, true)
                            }

                            if (menu != null) {
                                val refresh = menu!!.findItem(R.id.action_refresh)

                                if (refresh != null) {
                                    refresh.isVisible = false
                                }
                            }
                        } else {

                            if (menu != null) {
                                menu!!.setGroupVisible(R.id.group_public_transport, false)
                            }

                            if (menu != null) {
                                val refresh = menu!!.findItem(R.id.action_refresh)

                                if (refresh != null) {
                                    refresh.isVisible = false
                                }
                            }
                        }
                    } else {

                        if (menu != null) {
                            menu!!.setGroupVisible(R.id.group_public_transport, false)
                        }

                        if (menu != null) {
                            val refresh = menu!!.findItem(R.id.action_refresh)

                            if (refresh != null) {
                                refresh.isVisible = true
                            }
                        }
                    }
                }

                if (menu != null) {
                    menu!!.setGroupVisible(R.id.group_delete, false)
                }

                if (menu != null) {
                    menu!!.setGroupVisible(R.id.group_scan, false)
                }
            } else {

                // With a selection present, the browsing actions hide and only the scan group,
                // which leads to startScanner, stays visible.
                if (menu != null) {
                    menu!!.setGroupVisible(R.id.group_public_transport, false)
                }
                if (menu != null) {
                    menu!!.setGroupVisible(R.id.group_delete, false)
                }
                if (menu != null) {
                    val refresh = menu!!.findItem(R.id.action_refresh)

                    if (refresh != null) {
                        refresh.isVisible = false
                    }
                }
                if (menu != null) {
                    menu!!.setGroupVisible(R.id.group_scan, true)
                }
            }
        } else if (mode == 2) {
            if (selectedViews.isEmpty()) {

                if (menu != null) {
                    menu!!.setGroupVisible(R.id.group_scan_group, false)
                }
            } else {

                if (menu != null) {
                    menu!!.setGroupVisible(R.id.group_scan_group, true)
                }
            }
        }
    }

    /**
     * Compares each stored provider time-out with each selected ticket, matching providerName
     * against the ticket's providerId widened to Long. Every match overwrites all three lock
     * fields, so when several time-outs match, the last one in stored order decides the lock.
     */
    fun applyProviderTimeOuts(selectedTransportTicketList: SingleEntryList<TransportTicket>) {
        val providerTimeOuts = PublicTransportHistoryAccessor.loadProviderTimeOuts(activity)

        for (providerTimeOut in providerTimeOuts as List<ProviderTimeOut>) {
            // Destructuring is positional, so the local timeOutMinutes shadows the field and must
            // be assigned through this.
            val (providerName, timeOutEnd, timeOutMinutes, timeOutType) = providerTimeOut

            for (ticket in selectedTransportTicketList) {

                if (providerName == ticket.providerId.toLong()) {
                    this.lockEndTime = timeOutEnd
                    this.timeOutMinutes = timeOutMinutes
                    this.lockType = timeOutType
                }
            }
        }
    }

    /**
     * Resets the background of every selected row, empties both lists and then hides the
     * selection-only groups. The menu step runs only when the scan action exists and is visible,
     * which means the menu was showing selection state.
     */
    fun clearSelection() {

        val iterator: Iterator<*> = selectedViews.iterator()
        while (iterator.hasNext()) {
            val view = iterator.next() as View
            view.setBackgroundColor(-0x1)
        }

        selectedViews.clear()
        selectedTickets.clear()

        if (mode == 1) {
            val action = menu?.findItem(R.id.action_scan)
            if (action != null && action.isVisible) {
                menu?.setGroupVisible(R.id.group_public_transport, true)
                menu?.setGroupVisible(R.id.group_delete, false)
                menu?.setGroupVisible(R.id.group_scan, false)
            }
        } else if (mode == 2) {
            val action = menu?.findItem(R.id.action_scan_group)
            if (action != null && action.isVisible) {
                menu?.setGroupVisible(R.id.group_scan_group, false)
            }
        }
    }

    fun getMenu(): Menu? {
        return this.menu
    }

    fun hasSelection(): Boolean {
        return !selectedViews.isEmpty()
    }

    /**
     * Result code 556 is skipped. Any other result is parsed by ZXing's IntentIntegrator: null
     * means the request was not a scan, null contents means the scan was backed out of, and
     * otherwise a non-empty selection is reloaded by TicketUtils against the scanned text.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (556 != resultCode) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

            if (result != null) {
                if (result.getContents() == null) {
                    Toast.makeText(activity, "Cancelled", Toast.LENGTH_LONG).show()
                } else if (!selectedTickets.isEmpty()) {
                    TicketUtils.reloadTicketsFromEntries(
                        activity, selectedTickets, result.getContents(), createPurchaseCallback(activity)
                    )
                }
            }
        }
    }

    fun setMenu(menu: Menu?) {
        this.menu = menu
    }

    /**
     * Expects at least one selected ticket, because the validate time is read from the first one.
     */
    fun startScanner() {
        // Must run before showLockDialogIfActive so that the lock fields reflect the providers of
        // the current selection.
        applyProviderTimeOuts(selectedTickets)

        if (showLockDialogIfActive()) {
            return
        }

        val currentTimeMillis = System.currentTimeMillis()
        // Multiplies the first ticket's qrValidateTime by the number of selected tickets; for
        // example, 30 with three tickets gives 90, which is passed to the scanner along with the
        // launch timestamp.
        val totalValidateTime =
            selectedTickets[0].qrValidateTime * selectedTickets.size

        val launcher = IntentIntegrator(activity)
        launcher.setCaptureActivity(WarsawScannerActivity::class.java)
        launcher.setOrientationLocked(true)
        launcher.addExtra("qrStartTimestamp", currentTimeMillis)
        launcher.addExtra("QR_VALIDATE_TIME", totalValidateTime)
        launcher.initiateScan()
    }

    /**
     * Locks each selected ticket for its qrInvalidTicketLockTime, records the lock through
     * PublicTransportHistoryAccessor with type 2, and shows one dialog per ticket. Confirming a
     * dialog clears the selection.
     */
    fun showTicketLockDialog() {
        val message = activity.getString(R.string.msg_buying_ticket_time_elapsed_content_lock)

        val iterator: Iterator<*> = selectedTickets.iterator()
        while (iterator.hasNext()) {
            val ticket = iterator.next() as TransportTicket
            val currentTimeMillis = System.currentTimeMillis()
            val lockDuration = ticket.qrInvalidTicketLockTime

            // Lock time is counted in minutes; for example, a value of 5 sets lockUntil to now
            // plus 300000 ms.
            ticket.lockUntil = currentTimeMillis + 60000 * lockDuration
            PublicTransportHistoryAccessor.addTicketTimeOut(
                activity,
                ticket,
                2,
                ticket.qrInvalidTicketLockTime
            )

            // The lock duration is the format argument, and this is the same string that
            // showLockDialogIfActive uses for lockType 2.
            val formattedMessage = String.format(message, lockDuration)

            AlertDialogs.showFlexibleDialog(
                activity,
                false,
                "",
                formattedMessage,
                R.string.button_ok,
                R.string.button_no,
                DialogInterface.OnClickListener { dialog, which ->
                    onElapsedDialogConfirm(
                        this, dialog, which
                    )
                },
                null
            )
        }
    }

    /**
     * Tapping a selected row deselects it. Tapping an unselected row selects it only when the item
     * is a TransportTicket that is not isActiveAndValid, so active tickets never enter the
     * selection. The menu is recomputed in both cases.
     */
    fun toggleTicketSelection(selectedView: View, adapter: AdapterView<*>, position: Int) {
        val item = adapter.getItemAtPosition(position)

        if (selectedViews.contains(selectedView)) {
            if (item is TransportTicket) {
                selectedView.setBackgroundColor(-0x1)
                selectedViews.remove(selectedView)
                selectedTickets.remove(item)
            }
        } else if (item is TransportTicket && !item.isActiveAndValid) {
            // This colour and the reset value used on deselect and in clearSelection must stay
            // paired, since they are the only visible sign that a row is selected.
            selectedView.setBackgroundColor(-0x777778)
            selectedViews.add(selectedView)
            selectedTickets.add(item)
        }

        updateMenuVisibility()
    }

    /**
     * Returns true and shows a dialog while lockEndTime is still in the future, and startScanner
     * stops there. lockType 1 uses the QR-lock text, 2 uses the general lock text, and any other
     * type leaves the message empty. For example, with the lock ending 2000 ms from now and
     * timeOutMinutes 10, the value 10 is formatted into the message.
     */
    fun showLockDialogIfActive(): Boolean {
        if (lockEndTime - System.currentTimeMillis() > 0) {
            var message = ""

            if (lockType != 1) {
                if (lockType == 2) {
                    message = activity.resources.getString(R.string.msg_buying_ticket_time_elapsed_content_lock)
                }
            } else {
                message = activity.resources.getString(R.string.msg_buying_ticket_time_elapsed_content_qr_lock)
            }

            val formattedMessage = String.format(message, timeOutMinutes)

            AlertDialogs.showFlexibleDialog(
                activity,
                false,
                "",
                formattedMessage,
                R.string.button_ok,
                R.string.button_no,
                DialogInterface.OnClickListener { dialog, which ->
                    onLockExpiredConfirm(
                        this, dialog, which
                    )
                },
                null
            )
            return true
        }

        return false
    }

    companion object {

        /**
         * Ignores dialog and which and only clears the selection.
         */
        private fun onElapsedDialogConfirm(
            controller: PublicTransportTicketController,
            dialog: DialogInterface?,
            which: Int
        ) {
            controller.clearSelection()
        }

        private fun onLockExpiredConfirm(
            controller: PublicTransportTicketController,
            dialog: DialogInterface?,
            which: Int
        ) {
            controller.clearSelection()
        }
    }

    /**
     * Receives the outcome of TicketUtils.reloadTicketsFromEntries on behalf of the controller.
     */
    private class TicketPurchaseCallback(
        private val context: Context,
        private val controller: PublicTransportTicketController
    ) : PublicTransportTicketCallback {

        /**
         * TicketCantExtendException leads to a lock and a dialog. Invalid-id, wrong-QR and
         * already-validated errors only drop the selection. Any other exception is ignored here.
         */
        override fun onError(e: Exception) {
            if (e is TicketCantExtendException) {
                controller.showTicketLockDialog()
            } else if (e is InvalidTicketIdException ||
                e is TicketWrongQrCodeException ||
                e is TicketValidatedException
            ) {
                controller.clearSelection()
            }
        }

        override fun onTicketBought(
            btor: BuyTicketOrderResponse,
            ticket: FavoritePublicTransportTicket,
            quantity: Int,
            categoryName: String
        ) {
            // No implementation for bought ticket
        }

        /**
         * When notifications are enabled, each reloaded ticket gets a reminder time from
         * qrNotificationTime scaled by 1000 and is scheduled; for example, 120 gives
         * validToTimestamp minus 120000. The summary fragment receives only the first ticket plus
         * the total count.
         */
        override fun onTicketContainer(tc: TicketContainer) {
            val ticketList = tc.transportTickets

            for (ticket in ticketList) {
                if (NotificationScheduler.enabled) {
                    val notificationDelay = ticket.qrNotificationTime * 1000
                    ticket.notificationTimeBeforeEnd = ticket.validToTimestamp - notificationDelay

                    val notification =
                        NotificationScheduler.createPublicTransportBeforeEndNotification(
                            context,
                            ticket
                        )
                    NotificationScheduler.scheduleNotification(context, notification)
                }
            }

            val args = Bundle()
            args.putSerializable(
                "SUMMARY_TICKET",
                tc.transportTickets[0]
            )
            args.putInt("SUMMARY_TICKET_AMOUNT", tc.transportTickets.size)

            val fragment = PublicTransportTicketSummaryFragment()
            fragment.arguments = args

            // The callback arrives on TicketUtils' worker thread, so navigation moves onto the UI
            // thread.
            controller.activity.runOnUiThread {
                // Passes an empty message, then hands the summary fragment to onFragmentClosed on
                // the fragment callback.
                controller.fragmentsController.showMessage("")
                controller.fragmentsController.onFragmentClosed(fragment)
            }
        }
    }
}
