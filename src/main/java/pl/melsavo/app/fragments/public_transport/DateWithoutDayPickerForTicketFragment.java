/*
 * Lets the user pick a start month for a new ticket, from the current date up to mMaxMonths months
 * ahead, with the limit read from the MAX_MONTHS_VALUE argument. The system day spinner is hidden.
 * Continue stores the first day of the chosen month and year in the static
 * NewPublicTransportTicketPreviewFragment.validFromDate, while back and the error path set it to
 * null. onDateChanged pulls choices outside the window back to the nearer edge. A limit of -1 ends
 * the screen with an error dialog.
 */
package pl.melsavo.app.fragments.public_transport;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.Date;

import app.support.TimeUtils;

import dialogs.DialogUtils;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.view.MelsavoSubBar;

public class DateWithoutDayPickerForTicketFragment extends MelsavoBaseFragment implements DatePicker.OnDateChangedListener {

    private LayoutInflater mInflater;

    /**
     * Number of months ahead allowed. It stays 0 when the argument is absent, and -1 aborts setup.
     */
    private int mMaxMonths;

    private DatePicker mDatePicker;
    private Button mContinueButton;
    private FavoritePublicTransportTicket mSelectedTicket = null;

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subToolbar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setTitle(getString(R.string.go_back));
        toolbar.setSubtitle("");
        toolbar.setNavigationOnClickListener(this::onToolbarBackClicked);
        setupBackArrow(toolbar);
    }
    /**
     * Runs only after the picker is initialised. getIdentifier returns 0 when the platform has no
     * id named day, and findViewById returns null when the picker holds no such view. In either
     * case the day spinner stays visible.
     */
    private void setupContinueButton() {
        mContinueButton.setOnClickListener(this::onContinueClicked);
        // hide the system day spinner so that only month and year can be picked
        final Resources resources = Resources.getSystem();
        final int day = resources.getIdentifier("day", "id", "android");
        if (day != 0) {
            final View dayPicker = mDatePicker.findViewById(day);
            if (dayPicker != null) {
                dayPicker.setVisibility(View.GONE);
            }
        }
    }
    private void readMaxMonthsArgument(){
        Bundle arguments = getArguments();
        if(arguments != null && arguments.containsKey("MAX_MONTHS_VALUE")){
            mMaxMonths = arguments.getInt("MAX_MONTHS_VALUE");
        }
    }
    private void onToolbarBackClicked(View v){
        dismissAndNotify();
    }
    /**
     * The day read here is discarded, so the date is always the 1st of the chosen month at the
     * current time of day. Example: a picker on day 17 of month index 5 gives validFromDate day 1
     * of month index 5.
     */
    private void onContinueClicked(View v){
        mDatePicker.getDayOfMonth();
        int month = mDatePicker.getMonth();
        int year =  mDatePicker.getYear();

        NewPublicTransportTicketPreviewFragment.validFromDate = Calendar.getInstance();
        NewPublicTransportTicketPreviewFragment.validFromDate.set(year,month,1);
        getCallback().showMessage("");
    }
    /**
     * Arguments must be read before setupDatePicker, which checks mMaxMonths.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        mInflater = inflater;
        mRootView = (ViewGroup) inflater.inflate(R.layout.dialog_datepicker_without_day_for_new_ticket, container, false);

        mDatePicker = (DatePicker) mRootView.findViewById(R.id.date_picker);
        mContinueButton = (Button) mRootView.findViewById(R.id.continue_button);

        // read arguments
        readMaxMonthsArgument();

        // SETUP DATEPICKER
        setupDatePicker();
        return mRootView;
    }
    /**
     * Hides the progress shown in onCreate on both paths. Only a valid limit initialises the
     * picker at the estimated current date and then wires the continue button and hides the day
     * spinner.
     */
    protected void setupDatePicker() {
        if(mMaxMonths == -1){
            hideProgress();
            DialogUtils.showErrorDialog(getActivity());
            dismissAndNotify();
            return;
        }

        final Calendar c = Calendar.getInstance();

        // Start from the estimated current time
        c.setTimeInMillis(TimeUtils.estimateTime());

        mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);

        setupContinueButton();
        hideProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress();

    }

    /**
     * onPrepareOptionsMenu hides the same items again each time the menu is prepared, so they stay
     * hidden after the menu is rebuilt.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // set group visibility ...
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_public_transport, false);
        menu.findItem(R.id.action_change_sorting).setVisible(false);
        menu.findItem(R.id.action_city).setVisible(false);
        menu.setGroupVisible(R.id.group_buy_ticket, false);
        mToolbar.setTitle(getString(R.string.go_back));
        mToolbar.setSubtitle("");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // set group visibility
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_public_transport, false);
        menu.findItem(R.id.action_change_sorting).setVisible(false);
        menu.findItem(R.id.action_change_sorting).setVisible(false);
        menu.findItem(R.id.action_city).setVisible(false);
        menu.setGroupVisible(R.id.group_buy_ticket, false);
        mToolbar.setTitle(getString(R.string.go_back));
        mToolbar.setSubtitle("");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set on every stop, so the flag is already true whenever the fragment resumes after being
        // stopped.
        mCloseAfterResumeRequest = true;
    }

    /**
     * Rebinds back navigation on the toolbar at each resume, so it dismisses this screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(this::onResumeToolbarBackClicked);
            setupBackArrow(mToolbar);
        }
    }
    private void onResumeToolbarBackClicked(View view){
        dismissAndNotify();
    }

    /**
     * Clamps the choice into the window from now to now plus mMaxMonths months, comparing full
     * dates that include the hidden day. A date before now sends the picker back to today. A date
     * past the limit shows a message with the month count and resets the picker to the limit date.
     * Example: from day 15 of month index 2 with mMaxMonths 3 the limit is day 15 of month index
     * 5, so choosing month index 7 resets the picker there. Calendar.add lowers day 31 to the
     * target month's last day.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(TimeUtils.estimateTime());
        selectedDate.set(year,month,day);
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(new Date(TimeUtils.estimateTime()));
        Calendar toMuchDate = Calendar.getInstance();
        toMuchDate.setTime(new Date(TimeUtils.estimateTime()));
        toMuchDate.add(Calendar.MONTH, mMaxMonths);

        if(selectedDate.before(nowDate)) {
            mDatePicker.init(nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH), this);
        }
        if(selectedDate.after(toMuchDate)){
            String msg = getString(R.string.msg_to_many_months_ahead) + " " + mMaxMonths;
            DialogUtils.showMessage(getContext(), msg);
            mDatePicker.init(toMuchDate.get(Calendar.YEAR), toMuchDate.get(Calendar.MONTH), toMuchDate.get(Calendar.DAY_OF_MONTH), this);
        }
    }

    /**
     * Clears validFromDate, so backing out leaves no start date behind.
     */
    @Override
    public void dismissAndNotify() {
        NewPublicTransportTicketPreviewFragment.validFromDate = null;

        getCallback().showMessage("");
    }
}
