/*
 * Shows a purchased transport ticket (name, description, price, id, purchase time) and lets the
 * user either scan a code to validate it or extend an earlier non-validated ticket from the same
 * provider. Both paths go through TicketUtils with a callback from createBuyTicketCallback, whose
 * onTicketContainer reschedules the end notification and hands a summary fragment to the host.
 * Stored provider time-outs seed ticket.lockUntil, and the two lock methods push it forward. A
 * main-thread handler polls that timestamp every second to enable or disable both buttons.
 * onCreateView must run first, because it initializes the lateinit ticket and binding that every
 * other member reads.
 */
package pl.melsavo.app.fragments.public_transport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import app.binding.TicketQrBindingBase

import app.ticket2.TicketUtils

import app.support.MoneyFormat

import notification.scheduling.NotificationScheduler

import pl.melsavo.app.R
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor
import pl.melsavo.app.exceptions.TicketCantExtendException
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.fragments.public_transport.bar_code.RybnikScannerActivity
import pl.melsavo.app.fragments.public_transport.bar_code.WarsawScannerActivity
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse
import pl.melsavo.app.model.pojo.TransportTicket
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket
import pl.melsavo.app.model.pojo.publictransport.TicketContainer
import pl.melsavo.app.view.MelsavoSubBar

import app.callback.PublicTransportTicketCallback

import app.dialogs.AlertDialogs

import com.google.zxing.integration.android.IntentIntegrator
import pl.melsavo.app.model.pojo.publictransport.ProviderTimeOut

class PublicTransportNewTicketFragment : MelsavoBaseFragment() {
    /**
     * Read from the "SUMMARY_TICKET_FROM_HISTORY" argument; its lockUntil is changed here and read
     * by the countdown and the lock dialog.
     */
    private lateinit var ticket: TransportTicket
    private lateinit var binding: TicketQrBindingBase
    /**
     * Only initialized when previousTicketId is nonzero, which is why the callback checks
     * previousTicketId before touching it.
     */
    private lateinit var previousTicket: TransportTicket
    private var previousTicketId: Long = 0
    /**
     * Copied from a matching ProviderTimeOut; lockType 1 selects the QR lock message and 2 the
     * general lock message in showLockDialog.
     */
    private var qrLockTime = 0
    private var lockType = 0
    /**
     * Set when the Warsaw scanner starts and used to measure how many seconds the scan took.
     */
    private var qrStartTimestamp: Long = 0
    private var menu: Menu? = null
    /**
     * Bound to the main looper so the countdown runnable updates views on the UI thread; all its
     * messages are removed in onDestroyView.
     */
    private val lockHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_public_transport_new_ticket, container, false) as TicketQrBindingBase
        // The cast throws if the argument is absent or of another type, so callers must always
        // supply this key.
        ticket = arguments?.get("SUMMARY_TICKET_FROM_HISTORY") as TransportTicket
        binding.ticketName.text = ticket.name
        binding.ticketType.text = ticket.description
        binding.ticketPrice.text = formatTicketPrice()
        binding.ticketId.text = ticket.id.toString()
        binding.ticketPurchaseTime.text = ticket.purchaseTime.toString()

        // One provider id gets the first info string and every other provider the second; a later
        // provider check further down may overwrite this text again.
        if (ticket.providerId == 4514 ) {
            binding.qrInfo.text = getString(R.string.ticket_qr_info)
        } else {
            binding.qrInfo.text = getString(R.string.ticket_qr_info2)
        }


        val args = arguments
        if (args != null) {
            // getInt yields 0 when the key is missing, so 0 means there is no previous ticket.
            previousTicketId = args.getInt("NOT_VALIDATED_TICKET_FROM_HISTORY").toLong()
        }
        if (args != null && previousTicketId != 0L) {
            previousTicket = PublicTransportHistoryAccessor.getInstance(requireContext()).loadTicket(requireContext(), previousTicketId)
            // The extend layout appears only for the same provider; otherwise the loaded ticket is
            // kept, but the layout is left as inflated.
            if (previousTicket.providerId == ticket.providerId) {
                showPreviousTicketLayout(previousTicket)
            }
        }

        binding.startQr.setOnClickListener {
            // Rybnik or Czestochowa mode uses the Rybnik scanner (request code 557); any other
            // tariff uses the Warsaw scanner (555), which carries a time limit.
            val tariff = NewPublicTransportTicketPreviewFragment.loadTransportTariff(requireContext(), ticket.providerId)
            if (tariff.rybnikMode || tariff.czestochowaMode) {
                startRybnikScanner()
            } else {
                startWarsawScanner()
            }
        }

        binding.extendPreviousTicket.setOnClickListener(View.OnClickListener {
            // The result comes back through the callback's onTicketContainer on success or onError
            // on failure.
            TicketUtils.loadTicketContainer(
                requireContext(), previousTicketId.toInt(), ticket, createBuyTicketCallback(requireContext())
            )
        })
        if (ticket.providerId == 4583) {
            binding.qrInfo.text = getString(R.string.ticket_qr_info_rybnik)
        }

        // Must run before the next two calls, since it may set ticket.lockUntil, qrLockTime and
        // lockType, which they read.
        applyProviderTimeOuts()
        showLockDialog()
        startLockCountdown()
        setHasOptionsMenu(true)
        return binding.root
    }

    private fun showPreviousTicketLayout(transportTicket: TransportTicket) {
        binding.startQr.visibility = View.GONE
        binding.qrInfo.visibility = View.GONE
        binding.extendPreviousTicket.visibility = View.VISIBLE
    }

    // Re-checks the ticket lock every second and enables the buttons once it has expired
    private fun startLockCountdown() {
        val h = lockHandler
        h.post(object : Runnable {
            override fun run() {
                // Example: lockUntil 10_000 and now 9_000 gives -1000, so the buttons stay
                // disabled; at now 10_001 they are enabled. The runnable reposts itself until the
                // handler is cleared.
                val unlocked = System.currentTimeMillis() - ticket.lockUntil > 0
                binding.startQr.isEnabled = unlocked
                binding.extendPreviousTicket.isEnabled = unlocked
                h.postDelayed(this, 1000)
            }
        })
    }

    private fun showLockDialog() {
        // The dialog appears only while the lock is still in the future, with qrLockTime formatted
        // into the message chosen by lockType.
        val remaining = ticket.lockUntil - System.currentTimeMillis()
        if (remaining > 0) {
            var message = ""
            when (lockType) {
                1 ->  message = getString(R.string.msg_buying_ticket_time_elapsed_content_qr_lock)
                2 ->  message = getString(R.string.msg_buying_ticket_time_elapsed_content_lock)
            }
            AlertDialogs.showFlexibleDialog(activity, false, "", String.format(message, qrLockTime), R.string.button_ok, R.string.button_no, { i, i2 -> }, null)
        }
    }

    private fun startRybnikScanner() {
        IntentIntegrator(requireActivity()).also {
            it.setCaptureActivity(RybnikScannerActivity::class.java)
            it.setOrientationLocked(true)
            it.setRequestCode(557)
        }.initiateScan()
    }

    private fun startWarsawScanner() {
        // The same timestamp is passed to the scanner along with qrValidateTime, so the scanner
        // and handleWarsawScanResult measure from one start.
        qrStartTimestamp = System.currentTimeMillis()
        IntentIntegrator(requireActivity()).also {
            it.setCaptureActivity(WarsawScannerActivity::class.java)
            it.setOrientationLocked(true)
            it.addExtra("qrStartTimestamp", qrStartTimestamp)
            it.addExtra("QR_VALIDATE_TIME", ticket.qrValidateTime)
            it.setRequestCode(555)
        }.initiateScan()
    }

    private fun applyProviderTimeOuts() {
        val providerTimeOuts = PublicTransportHistoryAccessor.loadProviderTimeOuts(requireContext())
        // The loop does not break, so if several entries match the provider, the last one wins.
        for (item in providerTimeOuts as List<ProviderTimeOut>) {
            if (item.providerId == ticket.providerId.toLong()) {
                ticket.lockUntil = item.lockUntil
                qrLockTime = item.qrLockTime
                lockType = item.lockType
            }
        }
    }

    override fun setupActionBar(actionBar: ActionBar?, toolbar: Toolbar?, subBar: MelsavoSubBar?) {
        if (subBar != null) {
            subBar.setVisibility(View.GONE)
        }
        val supportActionBar = actionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back)
        }
        if (toolbar != null) {
            toolbar.setNavigationContentDescription(R.string.TTS_BACK_BUTTON)
        }
        mToolbar = toolbar
        // The navigation arrow closes the screen through dismissAndNotify, just like the host's
        // back handling.
        mToolbar!!.setNavigationOnClickListener(View.OnClickListener { dismissAndNotify() })
        setupBackArrow(mToolbar)
    }

    private fun createBuyTicketCallback(context: Context): PublicTransportTicketCallback {
        return object : PublicTransportTicketCallback {
            override fun onTicketBought(
                    btor: BuyTicketOrderResponse,
                    ticket: FavoritePublicTransportTicket,
                    quantity: Int,
                    categoryName: String
            ) {
                // empty
            }

            override fun onTicketContainer(tc: TicketContainer) {
                if (previousTicketId != 0L) {
                    // Records that the previous ticket was extended, together with the validity
                    // end it had before.
                    PublicTransportHistoryAccessor.addTicketExtended(context, previousTicket.id, previousTicket.validToTimestamp)
                }
                // Only the first ticket of the container drives the notification and the summary;
                // the container size is passed on as the amount.
                val ticket = tc.transportTickets[0]
                if (NotificationScheduler.enabled) {
                    // Replace the end notification of the previous ticket with one for the new ticket
                    val tmp = TransportTicket()
                    // The ticket to cancel is built from a blank ticket holding only
                    // previousTicketId.
                    tmp.id = previousTicketId
                    var endNotification = NotificationScheduler.createPublicTransportBeforeEndNotification(context, tmp)
                    NotificationScheduler.cancelNotification(context, endNotification)
                    // qrNotificationTime is in seconds. Example: validTo 1_000_000 ms and
                    // qrNotificationTime 300 give a notification time of 700_000 ms.
                    ticket.notificationTimeBeforeEnd = ticket.validToTimestamp - ticket.qrNotificationTime * 1000
                    endNotification = NotificationScheduler.createPublicTransportBeforeEndNotification(context, ticket)
                    NotificationScheduler.scheduleNotification(context, endNotification)
                }
                val args = Bundle()
                args.putSerializable("SUMMARY_TICKET_FROM_HISTORY", tc.transportTickets[0])
                args.putInt("SUMMARY_TICKET_AMOUNT", tc.transportTickets.size)
                val fragment = PublicTransportTicketSummaryFragment()
                fragment.arguments = args
                if (activity != null) {
                    // Switches to the UI thread so the host callbacks run there whatever thread
                    // invokes onTicketContainer; nothing is shown if the fragment is detached.
                    activity!!.runOnUiThread(Runnable {
                        this@PublicTransportNewTicketFragment.callback.showMessage("")
                        this@PublicTransportNewTicketFragment.callback.onFragmentClosed(fragment)
                    })
                }
            }

            override fun onError(e: Exception) {
                // Only TicketCantExtendException locks the ticket; any other exception leaves the
                // screen as it is.
                if (e is TicketCantExtendException) {
                    lockTicketForInvalid()
                }
            }
        }
    }

    private fun formatTicketPrice(): String {
        // This is null only when arguments are null, and 0 when the key is missing; both count as
        // one ticket. Example: price 350 and amount 2 give formatCents(700).
        var tmp: Int? = arguments?.getInt("SUMMARY_TICKET_AMOUNT")
        if (tmp == null || tmp == 0) {
            tmp = 1
        }
        return MoneyFormat.formatCents(ticket.price * tmp)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            555 -> {
                handleWarsawScanResult(resultCode, data)
            }
            557 -> {
                handleRybnikScanResult(resultCode, data)
            }
        }
    }

    private fun handleRybnikScanResult(resultCode: Int, data: Intent?) {
        // A scan is processed unless it was cancelled or the scanner returned 558.
        if (resultCode != Activity.RESULT_CANCELED && 558 != resultCode) {
            val scanResult = IntentIntegrator.parseActivityResult(resultCode, data)
            if (scanResult != null) {
                TicketUtils.reloadTicket(requireContext(), ticket, scanResult.contents, createBuyTicketCallback(requireContext()))
            }
        }
    }

    private fun handleWarsawScanResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_CANCELED) {
            // 556: the scanner reported that the validation time ran out
            if (556 == resultCode) {
                lockTicketAfterValidation()
                return
            }
            val scanResult = IntentIntegrator.parseActivityResult(resultCode, data)
            if (scanResult != null) {
                // Integer division truncates. Example: a start at 0 and now at 95_900 ms give 95
                // seconds, which locks the ticket when qrValidateTime is 90.
                val qrSecondsTimeElapsed = (System.currentTimeMillis() - qrStartTimestamp) / 1000
                if (qrSecondsTimeElapsed > ticket.qrValidateTime) {
                    lockTicketAfterValidation()
                    return
                }
                TicketUtils.reloadTicket(requireContext(), ticket, scanResult.contents, createBuyTicketCallback(requireContext()))
            }
        }
    }

    private fun lockTicketForInvalid() {
        // The lock time is in minutes. Example: 5 gives now + 300_000 ms. Stored with type 2,
        // which matches the lockType 2 message when the screen opens again.
        ticket.lockUntil = System.currentTimeMillis() + ticket.qrInvalidTicketLockTime * 60 * 1000
        PublicTransportHistoryAccessor.addTicketTimeOut(requireContext(), ticket, 2, ticket.qrInvalidTicketLockTime)
        binding.extendPreviousTicket.isEnabled = false
        AlertDialogs.showFlexibleDialog(
                activity,
                false,
                "",
                String.format(getString(R.string.msg_buying_ticket_time_elapsed_content_lock), ticket.qrInvalidTicketLockTime),
                R.string.button_ok,
                R.string.button_no,
                { dialog, which -> },
                null
        )
    }

    private fun lockTicketAfterValidation() {
        // Stored with type 1, which selects the QR lock message in showLockDialog the next time
        // the screen opens.
        ticket.lockUntil = System.currentTimeMillis() + ticket.qrValidateLockTime * 60 * 1000
        PublicTransportHistoryAccessor.addTicketTimeOut(requireContext(), ticket, 1, ticket.qrValidateLockTime)
        // Disabled at once instead of waiting up to a second for the countdown tick.
        binding.startQr.isEnabled = false
        TransportTicketUtils.showTimeElapsedDialog(requireActivity(), callback, ticket.qrValidateLockTime)
    }

    public override fun dismissAndNotify() {
        hideProgress()
        // Compared with true, so a missing or non-Boolean value takes the dismiss branch.
        if (arguments?.get("FROM_HISTORY") == true) {
            callback.showMessage("")
        } else {
            callback.onDialogDismissed()
        }
    }

    override fun onDestroyView() {
        lockHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // FLAG_SECURE is cleared on pause and set again on resume, so the window is kept out of
        // screenshots and recents only while this fragment is showing.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Any exception from setting the flag is swallowed, so resume carries on.
            requireActivity().window
                    .setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        } catch (e: Exception) {
        }
        if (menu != null) {
            // Applies the menu hiding again on return, using the menu saved by the last
            // onPrepareOptionsMenu.
            onPrepareOptionsMenu(menu!!)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Saved so that onResume can run this method again.
        this.menu = menu
        menu.setGroupVisible(R.id.group_favorite, false)
        menu.setGroupVisible(R.id.group_public_transport, false)
        menu.setGroupVisible(R.id.group_buy_ticket, false)
        menu.setGroupVisible(R.id.group_buy_ticket, false)
        menu.findItem(R.id.action_delete_element).isVisible = false
        menu.findItem(R.id.action_refresh).isVisible = false
    }
}
