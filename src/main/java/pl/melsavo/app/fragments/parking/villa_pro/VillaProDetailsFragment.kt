/*
 * Shows the details of a parking ticket for a Villa Pro sub-area and lets the user pay for it.
 * onCreateView reads the bundle arguments into lateinit fields, fills the binding from them and
 * schedules the toolbar title, so readArguments has to run first. The pay button and the
 * buy_ticket menu item both go through startPurchase, and onPurchaseConfirmed places the order
 * through TicketPayManager. On success the paid ticket is cached and shown, and on failure the
 * error type picks the dialog. dismissAndNotify is the common exit after errors and on back
 * navigation.
 */
package pl.melsavo.app.fragments.parking.villa_pro

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

import androidx.core.content.ContextCompat

import app.binding.ParkFieldDetailsBinding

import app.parking.TicketPayManager

import app.support.MoneyFormat
import app.support.TimeUtils

import app.util.applyBoldSpan
import app.util.applyColorSpan
import app.util.parseDateMillis

import app.persistence.TicketCaches

import app.dialogs.AlertDialogs
import dialogs.DialogUtils

import pl.melsavo.app.R
import pl.melsavo.app.exceptions.BlikException
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException
import pl.melsavo.app.exceptions.VillaProException
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.fragments.main.MainApplicationFragment
import pl.melsavo.app.fragments.parking.ParkingHistoryUtils
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket
import pl.melsavo.app.model.pojo.parking.TicketPayDtoResponse
import pl.melsavo.app.model.pojo.parking.TicketVPDtoResponse
import pl.melsavo.app.view.MelsavoSubBar

class VillaProDetailsFragment : MelsavoBaseFragment() {
    override fun setupActionBar(actionBar: ActionBar, toolbar: Toolbar, subBar: MelsavoSubBar) {
        subBar.visibility = View.GONE
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(R.string.go_back)
        toolbar.subtitle = ""
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back)
        // Stored so that the delayed runnables in scheduleToolbarUpdate and onActivityResult can
        // reach the toolbar later.
        mToolbar = toolbar
        toolbar.setNavigationOnClickListener { dismissAndNotify() }
        setupBackArrow(mToolbar)
    }

    private lateinit var villaProDetails: TicketVPDtoResponse
    private var menuItemBuyTicket: MenuItem? = null

    /**
     * Hides any progress and passes an empty message to the callback; every error dialog except
     * the BLIK one ends here.
     */
    override fun dismissAndNotify() {
        hideProgress()
        callback.showMessage("")
    }

    override fun startPurchase() {
        // A disabled MenuItem ignores clicks, so a repeated tap on the menu entry cannot start a
        // second purchase.
        menuItemBuyTicket?.isEnabled = false
        super.startPurchase()
    }

    private lateinit var plateNumber: String
    private lateinit var binding: ParkFieldDetailsBinding

    private lateinit var ticket: FavoriteParkingTicket
    private var runnableCallBack: Runnable? = null
    private var handler: Handler? = null

    private fun showErrorDialog(exception: Exception?) {
        // The message is either the exception's String or, when the exception or its message is
        // null, a string resource id.
        val message = exception?.message ?: R.string.dialog_confirm_fail
        DialogUtils.showErrorDialog(requireActivity(), message) { dismissAndNotify() }
    }

    private fun readArguments() {
        // The keys must match the ones the caller put in the bundle; a missing entry makes the
        // cast throw, and a missing plate makes !! throw.
        ticket = arguments?.get("FAVORITE_TICKET") as FavoriteParkingTicket
        villaProDetails = arguments?.get("VILLA_PRO_DETAILS") as TicketVPDtoResponse
        plateNumber = arguments?.getString("LICENCE_PLATE")!!
    }

    private fun buildVillaProTicket(response: TicketPayDtoResponse): VillaProTicket {
        // The plate is read back from the view, which populateViews filled from plateNumber.
        val plate = binding.platesNumber.text.toString()
        return VillaProTicket(
            response,
            villaProDetails,
            ticket,
            plate
        )
    }

    private fun showBlikError(exception: BlikException) {
        // Sets the shared flag only for code 409; any other code clears it.
        MainApplicationFragment.blikInactive = 409 == exception.exceptionCode
        val activity = activity
        val message = exception.message ?: getString(R.string.dialog_confirm_fail)
        AlertDialogs.showHtmlMessageDialog(
            activity,
            message, { _, _ -> callback.onDialogDismissed() }
        )
    }

    private fun showTicketCanceledDialog() {
        val text = getString(R.string.TICKET_HAS_BEEN_CANCELED)
        DialogUtils.showErrorWithCallback(requireActivity(), text) { dismissAndNotify() }
    }

    override fun onPurchaseConfirmed() {
        // Throws if the sub-area has no villaProId.
        val villaProId = ticket.parkingTariffSubArea.villaProId
        // Indeterminate and not cancelable, so the user cannot dismiss it before the order
        // callback does.
        val dialog = ProgressDialog.show(
            context,
            getString(R.string.please_wait),
            getString(R.string.please_wait),
            true, false
        )
        TicketPayManager.orderTicket(
            requireActivity(),
            villaProDetails.ticketId,
            villaProId!!,
            { response ->
                dialog.dismiss()
                // This local ticket shadows the field of the same name.
                val ticket = buildVillaProTicket(response as TicketPayDtoResponse)
                TicketCaches.addTicket(context, ticket)
                DialogUtils.hideProgressThen(activity, true) {
                    ParkingHistoryUtils.showVillaProTicket(
                        callback, ticket, false
                    )
                }
            },
            { error ->
                dialog.dismiss()
                // Each known exception gets its own dialog, and any other error goes straight to
                // dismissAndNotify.
                when (error) {
                    is VillaProException -> showErrorDialog(error)
                    is BlikException -> showBlikError(error)
                    is TicketHasBeenCanceledException -> showTicketCanceledDialog()
                    else -> dismissAndNotify()
                }
            }
        )
    }

    private fun setupClickListeners() {
        binding.nptStartTicket.setOnClickListener { startPurchase() }
    }

    private fun updateInfoText() {
        // The info line is shown only for a zero price.
        binding.info.visibility = if (villaProDetails.ticketVPDto.price != 0) View.GONE else View.VISIBLE

        val endTimeMillis =
            villaProDetails.ticketVPDto.payTime.parseDateMillis("yyyy-MM-dd HH:mm:ss")
        // timeToLeave is in seconds, so 900 adds 900000 ms, which puts the expiry 15 minutes after
        // payTime.
        val expiryTimeMillis = endTimeMillis + villaProDetails.ticketVPDto.timeToLeave * 1000
        val formattedTime =
            TimeUtils.formatTimestamp(expiryTimeMillis, "dd.MM.yy HH:mm:ss")

        val baseText = getString(R.string.parkfield_details_info) + " " + formattedTime
        val color = ContextCompat.getColor(requireContext(), R.color.white)
        val spannable = SpannableString(baseText).apply {
            // Both spans cover only the formatted time inside the sentence, which makes it white
            // and bold.
            applyColorSpan(formattedTime!!, color)
            applyBoldSpan(formattedTime)
        }

        binding.info.text = spannable
        // LinkMovementMethod lets clickable spans in the text react to taps.
        binding.info.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun populateViews() {
        setProductInfo(ticket.parkingTariffSubArea.name)
        setProductPrice(villaProDetails.ticketVPDto.price)

        binding.location.text = ticket.parkingTariffSubArea.name

        val startTimeMillis =
            villaProDetails.ticketVPDto.entryTime.parseDateMillis("yyyy-MM-dd HH:mm:ss")
        // The same entry instant is split into a date field and a time field.
        binding.startDate.text = TimeUtils.formatTimestamp(startTimeMillis, "dd.MM.yyyy")
        binding.startTime.text = TimeUtils.formatTimestamp(startTimeMillis, "HH:mm")
        binding.platesNumber.text = plateNumber
        // The price is held in cents and formatted for display here.
        binding.price.text = MoneyFormat.formatCents(villaProDetails.ticketVPDto.price)

        setupClickListeners()
        updateInfoText()
    }

    private fun scheduleToolbarUpdate() {
        // The runnable posts to the main thread and runs 100 ms later. It needs mToolbar to be
        // assigned in setupActionBar before then.
        Handler(Looper.getMainLooper()).postDelayed({
            mToolbar.setTitle(ticket.parkingAreaListElement.basename)
            mToolbar.setSubtitle(ticket.parkingTariffSubArea.name)
        }, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 3 only cancels the pay task. Result code 2 also hides the parking menu group
        // 100 ms later, and any other code is ignored.
        if (requestCode == 9990) {
            when (resultCode) {
                3 -> TicketPayManager.cancelTask()
                2 -> {
                    TicketPayManager.cancelTask()
                    Handler(Looper.getMainLooper()).postDelayed(
                        { mMenu.setGroupVisible(R.id.group_parking, false) }, 100
                    )
                }

                else -> {}
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        mMenu = menu
        // The buy group is visible and the parking group hidden while this screen is shown.
        menu.setGroupVisible(R.id.group_buy_ticket, true)
        menu.setGroupVisible(R.id.group_parking, false)
        menuItemBuyTicket = menu.findItem(R.id.buy_ticket)
        menuItemBuyTicket?.setTitle(R.string.parkfield_details_pay)
        // The menu click forwards to the pay button, so both entry points share one path into
        // startPurchase.
        menu.findItem(R.id.buy_ticket).setOnMenuItemClickListener {
            binding.nptStartTicket.callOnClick()
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and not the parameter, and does not
        // attach the view to the container.
        binding = ParkFieldDetailsBinding.inflate(layoutInflater)
        // Must come before populateViews, which reads the lateinit fields this sets.
        readArguments()
        scheduleToolbarUpdate()
        populateViews()
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The title and subtitle are set again each time the fragment resumes.
        scheduleToolbarUpdate()
    }
}
