/*
 * Shows the details of a parking-field visit that still has to be paid, and runs its payment.
 * onCreateView reads the ticket, the details and the plate from the arguments and fills the views.
 * It also starts a main-thread check that shows a timeout dialog once paymentTimeout has passed.
 * Tapping the pay button or its menu item stops that check and calls startPurchase;
 * onPurchaseConfirmed then sends the payment through ParkfieldPaymentManager behind a progress
 * dialog. On success the built ticket is cached and opened, while each kind of failure gets its
 * own dialog or a plain dismissal.
 */
package pl.melsavo.app.fragments.parking.parkfield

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
import app.binding.ParkFieldDetailsBinding
import androidx.core.content.ContextCompat
import app.dialogs.AlertDialogs
import dialogs.DialogUtils
import app.parking.ParkfieldPaymentManager
import app.persistence.TicketCaches
import app.support.MoneyFormat
import app.support.TimeUtils
import app.util.applyBoldSpan
import app.util.applyColorSpan
import pl.melsavo.app.R
import pl.melsavo.app.exceptions.BlikException
import pl.melsavo.app.exceptions.ParkfieldAmountTooLowException
import pl.melsavo.app.exceptions.ParkfieldPaymentMachineNotFoundException
import pl.melsavo.app.exceptions.ParkfieldPaymentTimeOutException
import pl.melsavo.app.exceptions.ParkfieldUnexpectedException
import pl.melsavo.app.exceptions.ParkfieldVisitNotFoundException
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.fragments.main.MainApplicationFragment
import pl.melsavo.app.fragments.parking.ParkingHistoryUtils
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket
import pl.melsavo.app.model.pojo.parking.ParkfieldDetailDtoResponse
import pl.melsavo.app.model.pojo.parking.ParkfieldPaymentConfirmDtoResponse
import pl.melsavo.app.view.MelsavoSubBar

class ParkfieldDetailsFragment : MelsavoBaseFragment() {
    private lateinit var binding: ParkFieldDetailsBinding

    /**
     * The main-looper handler and the runnable it reposts are both created in startCountdown, and
     * onDestroyView and onDestroy read them.
     */
    private lateinit var handler: Handler
    private lateinit var runnableCallBack: Runnable

    private lateinit var ticket: FavoriteParkingTicket
    private lateinit var parkfieldDetails: ParkfieldDetailDtoResponse
    private lateinit var plateNumber: String

    /**
     * Held so startPurchase can disable it. It stays null until onCreateOptionsMenu runs, hence
     * the safe calls.
     */
    private var menuItemBuyTicket: MenuItem? = null

    /**
     * Every lateinit field read later is set here, so this must run before bindViews and
     * startCountdown. A missing or wrongly typed argument makes the cast or the !! throw instead
     * of leaving a field unset.
     */
    private fun readArguments() {
        ticket = arguments?.get("FAVORITE_TICKET") as FavoriteParkingTicket
        parkfieldDetails = arguments?.get("PARKFIELD_DETAILS") as ParkfieldDetailDtoResponse
        plateNumber = arguments?.getString("LICENCE_PLATE")!!
    }

    /**
     * The plate is read back from the text view, which bindViews filled from plateNumber.
     */
    private fun buildParkfieldTicket(response: ParkfieldPaymentConfirmDtoResponse): ParkfieldTicket =
        ParkfieldTicket(response, parkfieldDetails, ticket, binding.platesNumber.text.toString())

    private fun showBlikError(it: BlikException) {
        // The flag is recomputed on every BLIK error: true only for code 409, false otherwise.
        MainApplicationFragment.blikInactive = 409 == it.exceptionCode
        AlertDialogs.showHtmlMessageDialog(
            activity,
            it.message ?: getString(R.string.dialog_confirm_fail),
        ) { di, i -> callback.onDialogDismissed() }
    }

    private fun showTicketCanceledError() {
        // Dismissing this dialog leads to dismissAndNotify, the same exit used for unhandled
        // payment failures.
        DialogUtils.showErrorDialog(
            requireActivity(),
            getString(R.string.TICKET_HAS_BEEN_CANCELED),
        ) { dismissAndNotify() }
    }

    private fun bindViews() {
        setProductInfo(ticket.parkingTariffSubArea.name)
        setProductPrice(parkfieldDetails.amountToPay)
        binding.location.text = ticket.parkingTariffSubArea.name
        binding.startDate.text = TimeUtils.formatTimestamp(parkfieldDetails.from, "dd.MM.yyyy")
        binding.startTime.text = TimeUtils.formatTimestamp(parkfieldDetails.from, "HH:mm")
        binding.platesNumber.text = plateNumber
        binding.price.text = MoneyFormat.formatCents(parkfieldDetails.amountToPay)
        setupPayButton()
        updateDetailsInfo()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Arguments are read before bindViews and startCountdown because both read the fields set
        // there; the toolbar update is only posted here and runs later.
        binding = ParkFieldDetailsBinding.inflate(layoutInflater)
        readArguments()
        scheduleToolbarUpdate()
        bindViews()
        startCountdown()
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the deadline check so it cannot show a dialog after the view is gone. Removing a
        // runnable that is no longer queued does nothing, so repeating this in onDestroy has no
        // effect.
        handler.removeCallbacks(runnableCallBack)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnableCallBack)
    }

    override fun dismissAndNotify() {
        hideProgress()
        callback.showMessage("")
    }

    override fun startPurchase() {
        // The menu item is disabled before the base purchase starts, so it cannot be tapped again
        // while the purchase runs.
        menuItemBuyTicket?.isEnabled = false
        super.startPurchase()
    }

    override fun onResume() {
        super.onResume()
        scheduleToolbarUpdate()
    }

    override fun setupActionBar(
        actionBar: ActionBar,
        toolbar: Toolbar,
        subBar: MelsavoSubBar,
    ) {
        subBar.visibility = View.GONE
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(R.string.go_back)
        toolbar.subtitle = ""
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back)
        mToolbar = toolbar
        // Toolbar back navigation leaves through dismissAndNotify, the same exit the error dialogs
        // use.
        toolbar.setNavigationOnClickListener { dismissAndNotify() }
        setupBackArrow(mToolbar)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        mMenu = menu
        // Only the buy-ticket group is shown. Its item is retitled for paying and forwards taps to
        // the on-screen pay button, so both entry points share one path.
        menu.setGroupVisible(R.id.group_buy_ticket, true)
        menu.setGroupVisible(R.id.group_parking, false)
        menuItemBuyTicket = menu.findItem(R.id.buy_ticket)
        menuItemBuyTicket?.setTitle(R.string.parkfield_details_pay)
        menu.findItem(R.id.buy_ticket).setOnMenuItemClickListener { item -> clickPayButton(item) }
    }

    override fun onPurchaseConfirmed() {
        // The dialog is indeterminate and cannot be cancelled, so the user waits until one of the
        // two payment callbacks dismisses it.
        val dialog =
            ProgressDialog.show(
                context,
                getString(R.string.please_wait),
                getString(R.string.please_wait),
                true,
                false,
            )

        // Dates and amount are passed as strings built with toString(). Both result callbacks cast
        // their argument, so a value of any other type throws there.
        ParkfieldPaymentManager.buyParkfieldTicket(
            requireActivity(),
            plateNumber,
            parkfieldDetails.transaction,
            parkfieldDetails.from.toString(),
            parkfieldDetails.to.toString(),
            parkfieldDetails.amountToPay.toString(),
            { onPaymentConfirmed(dialog, this, it as ParkfieldPaymentConfirmDtoResponse) },
            { onPaymentFailed(dialog, this, it as Exception) },
        )
    }

    private fun onPaymentConfirmed(
        dialog: ProgressDialog,
        fragment: ParkfieldDetailsFragment,
        response: ParkfieldPaymentConfirmDtoResponse,
    ) {
        dialog.dismiss()
        val parkfieldTicketBuilt = buildParkfieldTicket(response)
        TicketCaches.addTicket(context, parkfieldTicketBuilt)
        // The ticket is already built and stored in TicketCaches before this dialog appears; its
        // action then opens that ticket.
        DialogUtils.finishPurchase(
            activity,
            true,
        ) { navigateToTicket(fragment, parkfieldTicketBuilt) }
    }

    private fun navigateToTicket(
        fragment: ParkfieldDetailsFragment,
        parkfieldTicketBuilt: ParkfieldTicket,
    ) {
        ParkingHistoryUtils.showParkfieldTicket(fragment.callback, parkfieldTicketBuilt, false)
    }

    private fun onPaymentFailed(
        dialog: ProgressDialog,
        fragment: ParkfieldDetailsFragment,
        e: Exception,
    ) {
        dialog.dismiss()
        // The five parkfield failures show their message or the generic confirm-fail text. BLIK
        // errors also set the inactive flag, and a cancelled ticket gets its own text. Anything
        // else closes without a dialog.
        when (e) {
            is ParkfieldAmountTooLowException,
            is ParkfieldPaymentMachineNotFoundException,
            is ParkfieldPaymentTimeOutException,
            is ParkfieldUnexpectedException,
            is ParkfieldVisitNotFoundException,
            -> showPaymentError(e)
            is BlikException -> fragment.showBlikError(e)
            is TicketHasBeenCanceledException -> fragment.showTicketCanceledError()
            else -> fragment.dismissAndNotify()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 9990 is handled. Result 2 cancels the payment task and hides the
        // parking menu group 100 ms later, result 3 only cancels it, and any other result does
        // nothing.
        when (requestCode) {
            9990 -> {
                when (resultCode) {
                    2 -> {
                        ParkfieldPaymentManager.cancelTask()
                        Handler(Looper.getMainLooper())
                            .postDelayed({ hideParkingMenuGroup(this) }, 100)
                    }

                    3 -> ParkfieldPaymentManager.cancelTask()
                }
            }
        }
    }

    private fun hideParkingMenuGroup(fragment: ParkfieldDetailsFragment) {
        // mMenu is the menu stored in onCreateOptionsMenu.
        fragment.mMenu.setGroupVisible(R.id.group_parking, false)
    }

    private fun setupPayButton() {
        binding.nptStartTicket.setOnClickListener { onPayButtonClick(this) }
    }

    private fun scheduleToolbarUpdate() {
        // The update is posted to the main thread with a 100 ms delay instead of running at once.
        // It runs from both onCreateView and onResume, so the titles are set again each time the
        // fragment resumes.
        Handler(Looper.getMainLooper())
            .postDelayed({ updateToolbarTitles(this) }, 100)
    }

    private fun updateToolbarTitles(fragment: ParkfieldDetailsFragment) {
        // mToolbar is the toolbar stored by setupActionBar.
        mToolbar.title = fragment.ticket.parkingAreaListElement.basename
        mToolbar.subtitle = fragment.ticket.parkingTariffSubArea.name
    }

    private fun onPayButtonClick(fragment: ParkfieldDetailsFragment) {
        // The deadline check is removed first, so the timeout dialog cannot appear while the
        // purchase is running.
        fragment.handler.removeCallbacks(fragment.runnableCallBack)
        fragment.startPurchase()
    }

    private fun clickPayButton(item: MenuItem): Boolean
    {
        // Runs the pay button's own click listener, then returns true to mark the menu click as
        // handled.
        binding.nptStartTicket.callOnClick()
        return true
    }

    private fun updateDetailsInfo() {
        // The note is shown only for a zero amount: amountToPay 0 makes it visible, and 250 hides
        // it.
        binding.info.visibility = if (parkfieldDetails.amountToPay != 0) View.GONE else View.VISIBLE
        val timestampToken =
            TimeUtils.formatTimestamp(
                parkfieldDetails.leftTime,
                "dd.MM.yy HH:mm:ss",
            )

        // The message is the info text, a space, then the leftTime stamp. The colour and bold
        // spans are applied to the stamp only.
        val prefix = "${getString(R.string.parkfield_details_info)} "
        val messageToDisplay = prefix + timestampToken
        val primary = ContextCompat.getColor(requireContext(), R.color.white)

        binding.info.run {
            text =
                SpannableString(messageToDisplay).apply {
                    applyColorSpan(timestampToken, primary)
                    applyBoldSpan(timestampToken)
                }

            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    // Checks once a second whether the payment deadline has passed.
    private fun startCountdown() {
        handler = Handler(Looper.getMainLooper())
        runnableCallBack =
            object : Runnable {
                override fun run() {
                    val currentTime =
                        (System.currentTimeMillis())
                    // Once the current time is past paymentTimeout, the dialog shows and the
                    // runnable is not posted again, so the check ends for good. Until then it
                    // reschedules itself every 1000 ms.
                    if (currentTime > parkfieldDetails.paymentTimeout) {
                        DialogUtils.showErrorDialog(
                            requireActivity(),
                            R.string.parkfield_details_timeout,
                        ) { dismissAndNotify() }
                    } else {
                        handler.postDelayed(this, 1000)
                    }
                }
            }
        handler.post(runnableCallBack)
    }

    private fun showPaymentError(it: Exception?) {
        // Uses the exception's message when there is one, otherwise the generic confirm-fail text.
        // Dismissing the dialog leads to dismissAndNotify.
        DialogUtils.showErrorDialog(
            requireActivity(),
            it?.message ?: getString(R.string.dialog_confirm_fail),
        ) { onErrorDismissed(this) }
    }

    private fun onErrorDismissed(fragment: ParkfieldDetailsFragment) {
        fragment.dismissAndNotify()
    }
}
