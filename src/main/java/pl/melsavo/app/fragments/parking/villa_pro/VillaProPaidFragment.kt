/*
 * Shows a paid parking ticket. onCreateView inflates the binding, reads the ticket, details,
 * payment confirmation, plate and history flag from the arguments, and fills the views. It also
 * posts a toolbar update to the main thread 100 ms later, which sets the title and subtitle from
 * the ticket's area names. onResume posts that update again and onPause removes it. Back
 * navigation from the toolbar goes through dismissAndNotify, which picks its callback from the
 * history flag.
 */
package pl.melsavo.app.fragments.parking.villa_pro

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import app.binding.ParkFieldPaidBinding
import app.support.MoneyFormat
import app.support.TimeUtils
import app.util.parseDateMillis
import pl.melsavo.app.R
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket
import pl.melsavo.app.model.pojo.parking.TicketPayDtoResponse
import pl.melsavo.app.model.pojo.parking.TicketVPDtoResponse
import pl.melsavo.app.view.MelsavoSubBar

class VillaProPaidFragment : MelsavoBaseFragment() {
    private lateinit var binding: ParkFieldPaidBinding
    private lateinit var ticket: FavoriteParkingTicket
    private lateinit var villaProDetails: TicketVPDtoResponse
    private lateinit var villaProConfirmation: TicketPayDtoResponse
    private lateinit var plateNumber: String
    private var calledFromHistory: Boolean = false
    /**
     * Bound to the main looper, so updateToolbar always runs on the UI thread.
     */
    private val toolbarHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks in onPause cancels exactly what
     * scheduleToolbarUpdate posted.
     */
    private val toolbarUpdate = Runnable { updateToolbar() }

    private fun onBackClicked(view: View) {
        dismissAndNotify()
    }

    override fun setupActionBar(actionBar: ActionBar, toolbar: Toolbar, subBar: MelsavoSubBar) {
        subBar.visibility = View.GONE
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(R.string.go_back)
        toolbar.setSubtitle("")
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back)
        // updateToolbar reads mToolbar, so the toolbar update only works after this assignment.
        this.mToolbar = toolbar
        toolbar.setNavigationOnClickListener { view -> this.onBackClicked(view) }

        this.setupBackArrow(this.mToolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.setGroupVisible(R.id.group_buy_ticket, false)
        menu.setGroupVisible(R.id.group_parking, false)
    }

    override fun dismissAndNotify() {
        hideProgress()
        // Progress is hidden before leaving, on both paths; opening from history goes one step
        // back to the history, otherwise back to the main screen.
        if (calledFromHistory) {
            callback.showMessage("")
        } else {
            callback.onDialogDismissed()
        }
    }

    private fun readArguments() {
        // Each cast throws if its argument is missing or of another type, and a missing
        // LICENCE_PLATE fails on the !!. FROM_HISTORY falls back to false.
        ticket = arguments?.get("FAVORITE_TICKET") as FavoriteParkingTicket
        villaProDetails = arguments?.get("VILLA_PRO_DETAILS") as TicketVPDtoResponse
        villaProConfirmation = arguments?.get("VILLA_PRO_CONFIRMATION") as TicketPayDtoResponse
        plateNumber = arguments?.getString("LICENCE_PLATE")!!
        calledFromHistory = arguments?.getBoolean("FROM_HISTORY") ?: false
    }

    private fun populateViews() {
        binding.platesNumber.setText(plateNumber)
        binding.location.setText(ticket.parkingTariffSubArea.name)
        // Server times use the "yyyy-MM-dd HH:mm:ss" pattern and are shown in the shorter
        // "dd.MM.yy HH:mm:ss" form.
        val startTime = villaProDetails.ticketVPDto.entryTime.parseDateMillis("yyyy-MM-dd HH:mm:ss")
        binding.startTime.setText(TimeUtils.formatTimestamp(startTime, "dd.MM.yy HH:mm:ss"))
        // The payment time is shown as the end time.
        val endTime = villaProConfirmation.ticketPayDTO.payTime.parseDateMillis("yyyy-MM-dd HH:mm:ss")
        binding.endTime.setText(TimeUtils.formatTimestamp(endTime, "dd.MM.yy HH:mm:ss"))
        binding.price.text = MoneyFormat.formatCents(villaProConfirmation.ticketPayDTO.price)
        binding.ticketId.text = villaProDetails.ticketId
        // timeToLeave is given in seconds
        val leftTime = endTime + villaProConfirmation.ticketPayDTO.timeToLeave * 1000
        // The leave-by time is the payment time plus timeToLeave. For example, 900 seconds adds
        // 900000 ms, so it shows a time 15 minutes after payment.
        binding.leftTime.text = TimeUtils.formatTimestamp(leftTime, "dd.MM.yy HH:mm:ss")
    }

    private fun scheduleToolbarUpdate() {
        // The update runs 100 ms after posting rather than immediately.
        toolbarHandler.postDelayed(toolbarUpdate, 100)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ParkFieldPaidBinding.inflate(layoutInflater)
        // Must run before populateViews and before the posted update fires, because both read
        // these lateinit fields.
        readArguments()

        scheduleToolbarUpdate()

        populateViews()
        this.setHasOptionsMenu(true)
        return binding.getRoot()
    }

    private fun updateToolbar() {
        // Replaces the empty subtitle set in setupActionBar with the sub-area name.
        this.mToolbar.setTitle(this.ticket.parkingAreaListElement.basename)
        this.mToolbar.setSubtitle(this.ticket.parkingTariffSubArea.name)
    }

    override fun onResume() {
        super.onResume()
        // On first display this is a second post after the one from onCreateView. Each run writes
        // the same text.
        scheduleToolbarUpdate()
    }

    override fun onPause() {
        // Drops any pending update so none runs while paused. onResume posts it again.
        toolbarHandler.removeCallbacks(toolbarUpdate)
        super.onPause()
    }
}
