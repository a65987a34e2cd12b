/*
 * Lets the user pick a license plate for a saved favourite ticket and continue to its purchase
 * details, through Parkfield when the tariff subarea has a parkSysId and otherwise through Villa
 * Pro when it has a villaProId. onCreateView reads the ticket argument first, because the toolbar
 * update and view setup both read it. When no default plate is stored, a dialog leads to adding
 * one, and the refetched plate list supplies the new default. The start button, the menu item and
 * the inline link all end in the start button's click listener, which fetches details and opens
 * the matching details fragment with the ticket and the typed plate.
 */
package pl.melsavo.app.fragments.parking.parkfield

import androidx.core.content.ContextCompat
import android.content.Context
import android.content.DialogInterface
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
import app.binding.ParkFieldDownloadTicketBinding
import app.callback.ContextCallback
import app.callback2.ResultCallback
import app.parking.ParkfieldPaymentManager
import app.parking.TicketPayManager
import app.util.applyBoldSpan
import app.util.applyClickSpan
import app.util.applyColorSpan
import app.util.getMessageOrNull
import plates.LicensePlatePicker
import pl.melsavo.app.R
import pl.melsavo.app.exceptions.ParkfieldAmountTooLowException
import pl.melsavo.app.exceptions.ParkfieldPaymentMachineNotFoundException
import pl.melsavo.app.exceptions.ParkfieldPaymentTimeOutException
import pl.melsavo.app.exceptions.ParkfieldUnexpectedException
import pl.melsavo.app.exceptions.ParkfieldVisitNotFoundException
import pl.melsavo.app.exceptions.VillaProException
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.fragments.parking.ParkingHistoryUtils
import pl.melsavo.app.fragments.parking.villa_pro.VillaProDetailsFragment
import pl.melsavo.app.model.pojo.licenseplate.LicenscePlates
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket
import pl.melsavo.app.model.pojo.parking.ParkfieldDetailDtoResponse
import pl.melsavo.app.model.pojo.parking.TicketVPDtoResponse
import pl.melsavo.app.view.MelsavoSubBar
import device.DeviceIdentity
import app.dialogs.AlertDialogs
import dialogs.DialogUtils
import app.dialogs.LicensePlateDialogs

class ParkfieldDownloadTicketFragment : MelsavoBaseFragment() {
  private lateinit var binding: ParkFieldDownloadTicketBinding
  /**
   * Assigned in readTicketArgument; reading it before onCreateView throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var ticket: FavoriteParkingTicket

  // Callbacks
  private val fetchingObjectManager = FetchCallback()
  private val addingLicensePlateAssistant = AddLicensePlateAssistant()
  /**
   * Attached to the no-plates message dialog; it ignores which button was pressed, so any button
   * opens the add-plate dialog.
   */
  private val addLpListener = DialogInterface.OnClickListener { di, _ ->
    this.onAddLpDialogClick(di)
  }

  private fun onPlatePickerClick(view: View?) {
    this.openLicensePlatePicker()
  }

  /**
   * Reuses the start button's listener so the menu and the button share one path; callOnClick does
   * nothing while no listener is set, and the item is still reported as handled.
   */
  private fun onBuyTicketMenuClick(item: MenuItem?): Boolean {
    binding.nptStartTicket.callOnClick()
    return true
  }

  /**
   * The plate is read from the text field at call time; the !! holds when reached through
   * onBuyButtonClick, which checks parkSysId first.
   */
  private fun buyParkfieldTicket() {
    val parkSysId = ticket.parkingTariffSubArea.parkSysId
    val plate = binding.platesNumber.text.toString()

    ParkfieldPaymentManager.fetchParkfieldDetail(
      requireContext(),
      plate,
      parkSysId!!,
      { details -> this.onParkfieldDetailsLoaded(details as ParkfieldDetailDtoResponse) },
      { exception -> this.onParkfieldPurchaseError(exception as Exception?) }
    )
  }

  private fun onParkfieldDetailsLoaded(details: ParkfieldDetailDtoResponse) {
    openParkfieldDetails(details)
  }

  /**
   * Only these five Parkfield exception types show a dialog; any other exception, or null, is
   * ignored and leaves the screen unchanged.
   */
  private fun onParkfieldPurchaseError(exception: Exception?) {
    when (exception) {
      is ParkfieldAmountTooLowException,
      is ParkfieldPaymentMachineNotFoundException,
      is ParkfieldPaymentTimeOutException,
      is ParkfieldUnexpectedException,
      is ParkfieldVisitNotFoundException -> {
        this.showErrorDialog(exception)
      }
    }
  }

  /**
   * Called from both onCreateView and onResume; the call runs 100 ms later on the main looper
   * instead of at once.
   */
  private fun scheduleToolbarUpdate() {
    Handler(Looper.getMainLooper()).postDelayed({
      this.updateToolbar()
    }, 100)
  }

  /**
   * Replaces the go_back title and empty subtitle set in setupActionBar with the area basename and
   * the subarea name, so mToolbar must already be assigned.
   */
  private fun updateToolbar() {
    mToolbar.title = ticket.parkingAreaListElement.basename
    mToolbar.subtitle = ticket.parkingTariffSubArea.name
  }

  private fun setupBuyButton() {
    binding.nptStartTicket.setOnClickListener { view -> this.onBuyButtonClick(view) }
  }

  /**
   * parkSysId wins when both ids are set; when neither is set the click does nothing.
   */
  private fun onBuyButtonClick(view: View?) {
    if (ticket.parkingTariffSubArea.parkSysId != null) {
      this.buyParkfieldTicket()
    } else if (ticket.parkingTariffSubArea.villaProId != null) {
      this.buyVillaProTicket()
    }
  }

  /**
   * Builds "<parkfield_info1> <Continue>" and makes only the Continue label clickable, white and
   * bold.
   */
  private fun setupPaymentInfoText() {
    val buttonLabel = getString(R.string.button_continue)
    val fullText = "${getString(R.string.parkfield_info1)} $buttonLabel"

    // Set color for clickable text
    val linkColor = ContextCompat.getColor(requireContext(), R.color.white)

    val info1 = binding.info1

    // Format text with spans
    val spannableString = SpannableString(fullText)
    spannableString.applyClickSpan(buttonLabel, false) { triggerContinueClick() }
    spannableString.applyColorSpan(buttonLabel, linkColor)
    spannableString.applyBoldSpan(buttonLabel)

    // Apply formatted text
    info1.setText(spannableString)
    // A ClickableSpan in a TextView only receives taps when LinkMovementMethod is set.
    info1.setMovementMethod(LinkMovementMethod.getInstance())
  }

  /**
   * Triggers the click action on the start ticket button
   * to proceed with the ticket purchase.
   */
  private fun triggerContinueClick() {
    binding.nptStartTicket.performClick()
  }

  private fun showErrorDialog(exception: Exception?) {
    // The value is either the exception's message or, when that is null, the resource id of
    // dialog_confirm_fail, so it may be a String or an Int.
    val message = exception?.getMessageOrNull() ?: R.string.dialog_confirm_fail
    DialogUtils.showErrorDialog(activity, message, null)
  }

  /**
   * The Villa Pro counterpart of buyParkfieldTicket; the lambda's ticket parameter shadows the
   * field.
   */
  private fun buyVillaProTicket() {
    val villaProId = ticket.parkingTariffSubArea.villaProId
    val plate = binding.platesNumber.text.toString()
    TicketPayManager.fetchTicketVp(
      requireContext(), plate, villaProId!!,
      { ticket -> this.onVillaProDetailsLoaded(ticket as TicketVPDtoResponse) },
      { exception -> this.onVillaProError(exception as Exception?) }
    )
  }

  private fun onVillaProDetailsLoaded(response: TicketVPDtoResponse) {
    openVillaProDetails(response)
  }

  private fun onVillaProError(exception: Exception?) {
    // Only VillaProException instances show a dialog; other failures are ignored.
    if (exception is VillaProException) {
      this.showErrorDialog(exception)
    }
  }

  /**
   * Handles the plate refetch after a plate is added; an error or a removal closes the screen
   * through dismissAndNotify.
   */
  internal inner class FetchCallback : ContextCallback {
    override fun onError(context: Context, e: Exception) {
      this@ParkfieldDownloadTicketFragment.dismissAndNotify()
    }

    override fun onSaved(context: Context, additionalParam: String) {
    }

    override fun onUpdated(
      context: Context,
      localObject: Any?,
      paramString: String
    ) {
      val lps = localObject as LicenscePlates
      // Takes the first plate as the new default and stores it before showing it; an empty list
      // makes this index throw.
      val mainLp = lps.plates[0]
      DeviceIdentity.saveDefaultLicensePlate(activity, mainLp)
      binding.platesNumber.setText(mainLp.data)
    }

    override fun onRemoved(context: Context, additionalParam: String) {
      this@ParkfieldDownloadTicketFragment.dismissAndNotify()
    }

    override fun onListUpdated(
      context: Context,
      any: List<*>,
      additionalParam: String
    ) {
    }
  }

  private fun onAddLpDialogClick(di: DialogInterface?) {
    LicensePlateDialogs.showAddLicensePlateDialog(
      activity, false, false, addingLicensePlateAssistant
    )
  }

  /**
   * Result of the add-plate dialog: success refetches plates into FetchCallback, while cancelling
   * closes the screen, since no plate is available then.
   */
  internal inner class AddLicensePlateAssistant : ResultCallback {
    override fun onSuccess(o: Any?) {
      LicensePlatePicker.fetchLicensePlates(activity, fetchingObjectManager)
    }

    override fun onCancel() {
      dismissAndNotify()
    }
  }

  /**
   * Only onUpdated acts: the chosen plate is shown in the field but, unlike FetchCallback, not
   * saved as the default.
   */
  private fun openLicensePlatePicker() {
    LicensePlatePicker.pickLicensePlate(
      activity, true,
      object : ContextCallback {
        override fun onSaved(context: Context, additionalParam: String) {
        }

        override fun onError(context: Context, e: Exception) {
        }

        override fun onUpdated(context: Context, localObject: Any?, paramString: String) {
          // set chosen license plate
          val plate = localObject as LicensePlate
          binding.platesNumber.setText(plate.data)
        }

        override fun onRemoved(context: Context, additionalParam: String) {
        }

        override fun onListUpdated(context: Context, any: List<*>, additionalParam: String) {
        }
      }
    )
  }

  /* Read arguments passed to this fragment */
  private fun readTicketArgument() {
    val args = arguments
    // If arguments are null or the key is missing, casting null to the non-null type throws, so
    // the caller must supply a FavoriteParkingTicket under this key.
    ticket = args?.get("FAVORITE_TICKET") as FavoriteParkingTicket
  }

  /**
   * Opens the ParkfieldDetailsFragment.
   *
   * @param details The ParkfieldDetails from the parkfield system.
   */
  private fun openParkfieldDetails(details: ParkfieldDetailDtoResponse) {
    val fragment = ParkfieldDetailsFragment()

    // Arguments to be sent to newly created fragment.
    val args = Bundle()
    args.putSerializable("PARKFIELD_DETAILS", details)
    args.putSerializable("FAVORITE_TICKET", ticket)
    // The plate is taken from the field when the details open, so a plate picked after loading
    // started is the one passed on.
    args.putString("LICENCE_PLATE", binding.platesNumber.text.toString())
    fragment.arguments = args

    // The host receives the new fragment through the base class callback.
    callback.onFragmentOpened(fragment)
  }

  /**
   * Opens the VillaProDetailsFragment.
   * @param response The Villa Pro ticket details.
   */
  private fun openVillaProDetails(response: TicketVPDtoResponse) {
    val fragment = VillaProDetailsFragment()

    // Arguments to be sent to newly created fragment.
    val args = Bundle()
      args.putSerializable("VILLA_PRO_DETAILS", response)
      args.putSerializable("FAVORITE_TICKET", ticket)
      args.putString("LICENCE_PLATE", binding.platesNumber.text.toString())
      fragment.arguments = args

      callback.onFragmentOpened(fragment)
  }

  private fun setupViews() {
    setupPaymentInfoText()
    val ticketOnTransientId = ticket.parkingTariffSubArea.name
    binding.ticketViewSubarea.text = ticketOnTransientId
    val lp = DeviceIdentity.getDefaultLicensePlate(activity)
    // An empty default plate means none is stored; the click listeners and the buy button are then
    // left unset, so only the dialog path is available.
    if (lp == "") {
      // onCreateView already runs on the UI thread, so runOnUiThread executes the dialog call
      // immediately.
      requireActivity().runOnUiThread(Runnable { showNoLicensePlatesDialog() })
    } else {
      binding.platesNumber.setText(lp)
      binding.licensePlateContainer.setOnClickListener(View.OnClickListener { view ->
        this.onPlatePickerClick(view)
      })
      setupBuyButton()
    }
  }

  private fun showNoLicensePlatesDialog() {
    hideProgress()
    AlertDialogs.showMessageResDialog(activity, R.string.lpd_no_active_license_plates, addLpListener)
  }

  /**
   * Shared exit path for navigation, add-plate cancel and fetch errors: it hides progress, sends
   * an empty message and runs the history fallback.
   */
  override fun dismissAndNotify() {
    hideProgress()
    callback.showMessage("")
    ParkingHistoryUtils.fallbackProvider.run()
  }

  override fun setupActionBar(actionBar: ActionBar, toolbar: Toolbar, subBar: MelsavoSubBar) {
    subBar.visibility = View.GONE
    actionBar.setDisplayHomeAsUpEnabled(true)
    actionBar.setTitle(R.string.go_back)
    toolbar.subtitle = ""
    toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back)
    // Kept so updateToolbar can later set the ticket's title and subtitle.
    mToolbar = toolbar

    toolbar.setNavigationOnClickListener { view ->
      this@ParkfieldDownloadTicketFragment.dismissAndNotify()
    }
    setupBackArrow(mToolbar)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    // Stored so onResume can hide the parking group.
    mMenu = menu

    menu.setGroupVisible(R.id.group_buy_ticket, true)
    // The buy item is relabelled to the Continue text, matching the inline link.
    menu.findItem(R.id.buy_ticket).setTitle(R.string.button_continue)
    menu.findItem(R.id.buy_ticket).setOnMenuItemClickListener { item ->
      this@ParkfieldDownloadTicketFragment.onBuyTicketMenuClick(item)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate layout
    binding = ParkFieldDownloadTicketBinding.inflate(layoutInflater)

    // Order matters: the ticket must be set before the posted toolbar update and setupViews read
    // it.
    readTicketArgument()
    scheduleToolbarUpdate()
    setupViews()

    setHasOptionsMenu(true)

    return binding.root
  }

  override fun onResume() {
    super.onResume()

    scheduleToolbarUpdate()
    // mMenu is null until onCreateOptionsMenu has run, so this step is skipped on a first resume
    // before the menu exists.
    mMenu?.setGroupVisible(R.id.group_parking, false)
  }
}
