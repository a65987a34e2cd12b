/*
 * Shows the receipt for a paid parking ticket. readArguments copies the favorite ticket, details,
 * confirmation, plate number and history flag from the arguments into fields. populateViews then
 * writes those fields into the inflated binding. The toolbar title and subtitle come from the
 * ticket and are applied later through a main-looper Handler, which is posted on view creation and
 * on resume and cancelled on pause. Tapping the toolbar's up arrow ends in dismissAndNotify, which
 * picks its callback by the history flag.
 */
package pl.melsavo.app.fragments.parking.parkfield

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
import pl.melsavo.app.R
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket
import pl.melsavo.app.model.pojo.parking.ParkfieldDetailDtoResponse
import pl.melsavo.app.model.pojo.parking.ParkfieldPaymentConfirmDtoResponse
import pl.melsavo.app.view.MelsavoSubBar

class ParkfieldPaidFragment : MelsavoBaseFragment() {
    private lateinit var plateNumber: String
    private lateinit var ticket: FavoriteParkingTicket
    private lateinit var parkfieldDetails: ParkfieldDetailDtoResponse
    private lateinit var parkfieldConfirmation: ParkfieldPaymentConfirmDtoResponse
    private var calledFromHistory: Boolean = false
    private lateinit var binding: ParkFieldPaidBinding
    private val toolbarHandler = Handler(Looper.getMainLooper())
    private val toolbarUpdate = Runnable { updateToolbar() }

    /**
     * Every key except FROM_HISTORY must be present, because the casts and the !! throw when the
     * arguments or the value is null; FROM_HISTORY falls back to false.
     */
    private fun readArguments() {
        ticket = arguments?.get("FAVORITE_TICKET") as FavoriteParkingTicket
        parkfieldDetails = arguments?.get("PARKFIELD_DETAILS") as ParkfieldDetailDtoResponse
        parkfieldConfirmation = arguments?.get("PARKFIELD_CONFIRMATION") as ParkfieldPaymentConfirmDtoResponse
        plateNumber = arguments?.getString("LICENCE_PLATE")!!
        calledFromHistory = arguments?.getBoolean("FROM_HISTORY") ?: false
    }

    /**
     * Must run after the binding is inflated and after readArguments, since it reads the lateinit
     * fields. The start, end and left times share one pattern, and the price comes from the
     * details rather than the confirmation.
     */
    private fun populateViews() {
        binding.platesNumber.text = plateNumber
        binding.location.text = ticket.parkingTariffSubArea.name
        binding.startTime.text = TimeUtils.formatTimestamp(parkfieldConfirmation.from, "dd.MM.yy HH:mm:ss")
        binding.endTime.text = TimeUtils.formatTimestamp(parkfieldConfirmation.to, "dd.MM.yy HH:mm:ss")
        binding.price.text = MoneyFormat.formatCents(parkfieldDetails.amountToPay)
        binding.ticketId.text = parkfieldConfirmation.ticket
        binding.leftTime.text = TimeUtils.formatTimestamp(parkfieldConfirmation.leftTime, "dd.MM.yy HH:mm:ss")
    }

    /**
     * Hides progress first, then reports through showMessage when opened from history, otherwise
     * through onDialogDismissed.
     */
    override fun dismissAndNotify() {
        hideProgress()
        if (calledFromHistory) callback.showMessage("")
        else callback.onDialogDismissed()
    }

    override fun setupActionBar(actionBar: ActionBar, toolbar: Toolbar, subBar: MelsavoSubBar) {
        subBar.visibility = View.GONE
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(R.string.go_back)
        toolbar.subtitle = ""
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back)
        // Kept so that updateToolbar, which runs later from the handler, sets the title on this
        // same toolbar.
        mToolbar = toolbar
        toolbar.setNavigationOnClickListener { view -> onNavigateUpClicked(view) }
        setupBackArrow(mToolbar)
    }

    private fun onNavigateUpClicked(view: View) {
        dismissAndNotify()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Hides both groups in the inflated menu, so this receipt screen offers no buy-ticket or
        // parking actions.
        menu.setGroupVisible(R.id.group_buy_ticket, false)
        menu.setGroupVisible(R.id.group_parking, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ParkFieldPaidBinding.inflate(layoutInflater)
        // Runs before populateViews and before the delayed toolbar update fires, because both read
        // the fields it sets.
        readArguments()
        scheduleToolbarUpdate()
        populateViews()
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        scheduleToolbarUpdate()
    }

    override fun onPause() {
        // Drops a pending update so the toolbar is not changed while paused; onResume posts it
        // again.
        toolbarHandler.removeCallbacks(toolbarUpdate)
        super.onPause()
    }

    // Sets the toolbar title and subtitle on the main thread after a short delay.
    private fun scheduleToolbarUpdate() {
        toolbarHandler.postDelayed(toolbarUpdate, 100)
    }

    private fun updateToolbar() {
        // The subtitle uses the same sub-area name that populateViews shows in the location field.
        mToolbar.title = ticket.parkingAreaListElement.basename
        mToolbar.subtitle = ticket.parkingTariffSubArea.name
    }
}
