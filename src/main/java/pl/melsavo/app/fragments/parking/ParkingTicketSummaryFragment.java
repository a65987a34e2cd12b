/*
 * Shows a read-only summary of one parking ticket handed over in the fragment arguments.
 * onCreateView inflates the layout and reads the ticket from one of two argument keys, which also
 * sets calledFromHistory. showTicketSummary then either reports an error and dismisses, or calls
 * populateTicketDetails. That method reads the ticket fields, resolves the ticket's tariff subarea
 * through the parking area and tariff caches, and posts fillTicketViews to the UI thread. The
 * subarea fee is passed through the static NewParkingTicketPreviewFragment.tariffFee, which
 * fillTicketViews reads to decide whether the first tax line is shown. The progress indicator
 * started in onCreate is hidden once the views are filled, or on the error and dismiss paths.
 */
package pl.melsavo.app.fragments.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;

import dialogs.DialogUtils;
import app.cache2.ParkingAreasCache;
import app.cache2.ParkingTariffCache;
import app.support.MoneyFormat;
import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingConfigData;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

public class ParkingTicketSummaryFragment extends MelsavoBaseFragment {

    /**
     * Ticket to display; it stays null when the arguments carry neither key, and showTicketSummary
     * treats that as an error.
     */
    private ParkingTicket mParkingTicket;
    /**
     * Set by loadTicketFromArguments and read by dismissAndNotify to choose which host callback
     * closes this screen.
     */
    private boolean calledFromHistory = false;

    /**
     * Tax text of the resolved tariff subarea; while it is the empty string, fillTicketViews hides
     * the second tax line. Only populateTicketDetails writes it, and only with a non-null value.
     */
    private String taxInfo2String ="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ustawiam aby menu bylo widoczne w fragmencie
        setHasOptionsMenu(true);

        // inflate the layout for this fragment
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_summary_parking_ticket, container, false);
        PlateLetterHelper.setPlateLetter(mRootView);

        // load ticket
        loadTicketFromArguments();

        // pokazanie biletu
        showTicketSummary();

        return mRootView;
    }

    /**
     * The plain key is checked first, so when both keys are present the ticket is treated as not
     * coming from history.
     */
    private void loadTicketFromArguments(){
        Bundle bundle = this.getArguments();
        if(bundle != null && bundle.containsKey("SUMMARY_TICKET")){
            calledFromHistory = false;
            // If the key maps to null, mParkingTicket becomes null and showTicketSummary takes its
            // error path.
            mParkingTicket = (ParkingTicket) bundle.getSerializable("SUMMARY_TICKET");
        } else if(bundle != null && bundle.containsKey("SUMMARY_TICKET_FROM_HISTORY")) {
            calledFromHistory = true;
            mParkingTicket = (ParkingTicket) bundle.getSerializable("SUMMARY_TICKET_FROM_HISTORY");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Progress starts here, before any view exists. It is hidden by fillTicketViews, by the
        // error branch of showTicketSummary, or by dismissAndNotify.
        showProgress();
    }


    private void onBackClick(View view){
        dismissAndNotify();
    }

    /**
     * Installed on the activity toolbar in onResume; it closes the screen the same way as
     * onBackClick.
     */
    private void onNavigationClick(View view){
        dismissAndNotify();
    }

    @Override
    public void dismissAndNotify(){
        hideProgress();
        if (calledFromHistory) {
            getCallback().showMessage("");
        } else {
            getCallback().onDialogDismissed();
        }
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        // onResume replaces this listener with onNavigationClick, which has the same effect.
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.setSubtitle("");
        toolbar.setTitle(R.string.go_back);
        setupBackArrow(toolbar);
    }


    @Override
    public void onDialogResult(int result) {
        // Only result 0 closes the summary; any other result is ignored.
        if(result == 0) {
            dismissAndNotify();
        }
    }

    // fill parking ticket preview text views
    private void fillTicketViews(TextView tpDate,
                                 String plateNumber, TextView tpValidDays,
                                 String validityPeriod, TextView tpValidFrom,
                                 String validFromTime, TextView tpValidTo, String validToTime,
                                 TextView tpPriceText, String tpPrice, TextView tpTicketId,
                                 String ticketId, TextView tpTax1, TextView tpTax2, String taxInfo) {
        // The view passed as tpDate is the plates_number view looked up in populateTicketDetails,
        // so it receives the license plate.
        tpDate.setText(plateNumber);
        tpValidDays.setText(validityPeriod);
        tpValidFrom.setText(validFromTime);
        tpValidTo.setText(validToTime);
        tpPriceText.setText(tpPrice);
        tpTicketId.setText(ticketId);

        // Reads the field, not a parameter, so the second tax line shows whatever
        // populateTicketDetails last stored in taxInfo2String.
        if(!taxInfo2String.equals("")) {
            tpTax2.setText(taxInfo2String);
        } else {
            tpTax2.setVisibility(View.GONE);
        }

        // The static fee is reset to 0 before each lookup and set only when the subarea fee is
        // above zero, so a missing area, a missing subarea or a failed load all hide the first tax
        // line.
        if(NewParkingTicketPreviewFragment.tariffFee != 0) {
            tpTax1.setText(taxInfo);
        } else {
            tpTax1.setVisibility(View.GONE);
        }

        // page is loaded - hide progress, then show ticket page
        mRootView.findViewById(R.id.main_view).setVisibility(View.VISIBLE);
        // Progress is hidden only after main_view has been made visible, so the page is not shown
        // half filled.
        hideProgress();
    }

    /**
     * The cache lookups run on the calling thread; only the view filling is posted to the UI
     * thread. If the activity is gone, the method returns without filling the views or hiding
     * progress.
     */
    protected void populateTicketDetails(ViewGroup parent) {
        final TextView tpLicensePlate = (TextView) parent.findViewById(R.id.plates_number);
        final TextView tpValidDays = (TextView) parent.findViewById(R.id.spt_valid_for);
        final TextView tpValidFrom = (TextView) parent.findViewById(R.id.spt_from_time);
        final TextView tpValidTo = (TextView) parent.findViewById(R.id.spt_to_time);
        final TextView tpPriceText = (TextView) parent.findViewById(R.id.spt_total_cost);
        final TextView tpTicketId = (TextView) parent.findViewById(R.id.ticket_id_text);
        final TextView tpAdditionalInfo1Text = (TextView) parent.findViewById(R.id.tax_info);
        final TextView tpAdditionalInfo2Text = (TextView) parent.findViewById(R.id.tax_info2);


        final String licensePlate = mParkingTicket.getLicensePlate();
        final String validityPeriod = mParkingTicket.getBasicName();
        final String validFromTime = mParkingTicket.getFormattedValidFromDate();
        final String validToTime = mParkingTicket.getFormattedExpirationDate();
        final String tpPrice = mParkingTicket.getFormattedPrice();
        final String ticketId = mParkingTicket.getTicketId();
        String taxInfo = "";

        // Cleared before the lookups so that a fee left over from an earlier ticket cannot reach
        // fillTicketViews if this ticket's lookup fails.
        NewParkingTicketPreviewFragment.tariffFee = 0;
        try {
            // Every cache call below needs a Context, so a detached fragment stops here.
            if(getActivity() == null) {
                return;
            }
            ParkingAreaListElement ple = ParkingAreasCache.findParkingAreaByName(getActivity(), mParkingTicket.getName());

            // unknown parking area - the ticket is shown without the tax texts
            if(ple == null) {
                // Thrown on purpose so the catch below handles it: the ticket is still shown, just
                // without tax lines.
                throw new FileNotFoundException("unknown parking area");
            }
            // The tariff is loaded by the area's id; a FatalException or SerializationException
            // from here ends in the catch with taxInfo still empty.
            ParkingConfigData parkingConfigData = ParkingTariffCache.loadTariff(getActivity(), ple.getId()).getParkingConfigData();

            Long subId = mParkingTicket.getSubareaId();

            // The subarea is looked up in the "WORKDAY" set, with the ticket's subarea id narrowed
            // to int.
            ParkingTariffSubarea parkingTariffSubArea = parkingConfigData.getParkingTariffSubareaById("WORKDAY", subId.intValue());
            if (parkingTariffSubArea != null) {
                // Replaces the tariff fee with the fee recorded on the ticket, so the fee check
                // and the text below use the ticket's own amount.
                parkingTariffSubArea.setFee(mParkingTicket.getFeePrice());
            }

            if(parkingTariffSubArea != null && parkingTariffSubArea.getTaxInfo() != null) {
                // A null tax info keeps the previous value of taxInfo2String, which starts as the
                // empty string.
                taxInfo2String = parkingTariffSubArea.getTaxInfo();
            }


            if(parkingTariffSubArea != null && parkingTariffSubArea.getFee() > 0) {
                // The resource is chosen from two strings by Constants.firstRun, and the fee is
                // formatted through MoneyFormat.formatCents. With a fee of 0 this branch is
                // skipped and taxInfo stays empty.
                taxInfo = getString(Constants.firstRun ? R.string.npt_tax_info_de : R.string.npt_tax_info_pl,
                        MoneyFormat.formatCents(parkingTariffSubArea.getFee()));
                // Stored statically so that fillTicketViews, which runs later on the UI thread,
                // sees the fee.
                NewParkingTicketPreviewFragment.tariffFee = parkingTariffSubArea.getFee();
            }

        } catch (FatalException | FileNotFoundException | SerializationException e) {
            // Failures are only logged, and the summary is still filled with whatever tax data was
            // set before the exception.
            e.printStackTrace();
        }

        // The lambda needs an effectively final copy, because taxInfo is reassigned inside the
        // try.
        final String finalTaxInfo = taxInfo;
        // Activity.runOnUiThread runs the action at once when already on the UI thread and posts
        // it otherwise.
        if (getActivity() != null)
        getActivity().runOnUiThread(() -> fillTicketViews(tpLicensePlate, licensePlate, tpValidDays, validityPeriod,
                tpValidFrom, validFromTime, tpValidTo, validToTime, tpPriceText, tpPrice, tpTicketId, ticketId,
                tpAdditionalInfo1Text, tpAdditionalInfo2Text, finalTaxInfo));
    }


    protected void showTicketSummary() {
        // With no ticket, the host is notified and an error dialog is shown on the activity
        // instead of the summary.
        if(mParkingTicket == null ){
            hideProgress();
            dismissAndNotify();
            DialogUtils.showErrorDialog(getActivity());
        } else {
            populateTicketDetails(mRootView);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides the list-related menu groups, since this screen only displays the ticket.
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_buy_ticket, false);
        menu.setGroupVisible(R.id.group_delete, false);
        menu.findItem(R.id.action_delete_element).setVisible(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so the delete action is hidden again even if
        // another screen showed it.
        super.onPrepareOptionsMenu(menu);

        // hide delete
        menu.setGroupVisible(R.id.group_delete , false);
        menu.findItem(R.id.action_delete_element).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMenu may still be null when onResume runs before the menu has been created.
        if(mMenu != null) {
            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.findItem(R.id.action_change_sorting).setVisible(false);
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, false);
            mMenu.findItem(R.id.action_delete_element).setVisible(false);
        }

        // The toolbar belongs to the activity and is shared with other fragments, so the
        // navigation listener is set again on every resume. This assumes getActivity() is non-null
        // at this point.
        mToolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(this::onNavigationClick);
            setupBackArrow(mToolbar);
        }
    }
}
