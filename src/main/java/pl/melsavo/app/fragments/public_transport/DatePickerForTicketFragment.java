/*
 * Lets the user pick a start date for a new ticket, from today up to mMaxDays days ahead, with the
 * limit read from the MAX_DAYS_VALUE argument. The picker starts at TimeUtils.estimateTime, and
 * onDateChanged pulls any choice outside that window back to its nearer edge. Continue writes the
 * chosen date to the static NewPublicTransportTicketPreviewFragment.validFromDate, while back and
 * the error path set it to null. Both paths then notify the host callback. A limit of -1 ends the
 * screen at once with an error dialog.
 */
package pl.melsavo.app.fragments.public_transport;

import android.os.Bundle;
import android.util.Log;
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

public class DatePickerForTicketFragment extends MelsavoBaseFragment implements DatePicker.OnDateChangedListener {

    private LayoutInflater mInflater;

    /**
     * Number of days ahead allowed. It stays 0 when the argument is absent, which limits the
     * window to today, and -1 aborts setup.
     */
    private int mMaxDays;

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
    private void setupContinueButton() {
        mContinueButton.setOnClickListener(this::onContinueClicked);
    }
    private void readMaxDaysArgument(){
        Bundle arguments = getArguments();
        if(arguments != null && arguments.containsKey("MAX_DAYS_VALUE")){
            mMaxDays = arguments.getInt("MAX_DAYS_VALUE");
        }
    }
    private void onToolbarBackClicked(View v){
        dismissAndNotify();
    }
    /**
     * Builds the date from a fresh Calendar at device time, so only year, month and day come from
     * the picker and the time of day is the current one. The month is zero-based on both sides.
     */
    private void onContinueClicked(View v){
        int day = mDatePicker.getDayOfMonth();
        int month = mDatePicker.getMonth();
        int year =  mDatePicker.getYear();

        NewPublicTransportTicketPreviewFragment.validFromDate = Calendar.getInstance();
        NewPublicTransportTicketPreviewFragment.validFromDate.set(year,month,day);
        getCallback().showMessage("");
    }
    /**
     * Arguments must be read before setupDatePicker, which tests mMaxDays.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        mInflater = inflater;
        mRootView = (ViewGroup) inflater.inflate(R.layout.dialog_datepicker_for_new_ticket, container, false);

        mDatePicker = (DatePicker) mRootView.findViewById(R.id.date_picker);
        mContinueButton = (Button) mRootView.findViewById(R.id.continue_button);

        // read arguments
        readMaxDaysArgument();

        // SETUP DATEPICKER
        setupDatePicker();
        return mRootView;
    }
    /**
     * Hides the progress shown in onCreate on both paths. Only a valid limit initialises the
     * picker with this fragment as its change listener and wires the continue button.
     */
    protected void setupDatePicker() {

        if(mMaxDays == -1){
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
     * Clamps the choice into the window from now to now plus mMaxDays days. A day before now sends
     * the picker back to today. A day past the limit shows a message with the day count and resets
     * the picker to the limit day. Example: on the 10th with mMaxDays 7 the limit is the 17th, so
     * choosing the 20th shows the message with 7 and sets the picker to the 17th.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
        Log.v("DatePicker", i + " " + i1 + " " + i2);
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
        toMuchDate.add(Calendar.DATE, mMaxDays);


        if(selectedDate.before(nowDate)) {
            mDatePicker.init(nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH), this);
        }
        if(selectedDate.after(toMuchDate)){
            String msg = getString(R.string.msg_to_many_days_ahead) + " " + mMaxDays;
            DialogUtils.showMessage(getContext(), msg);
            mDatePicker.init(toMuchDate.get(Calendar.YEAR), toMuchDate.get(Calendar.MONTH), toMuchDate.get(Calendar.DAY_OF_MONTH), this);
        }
    }

    /**
     * Clears validFromDate, so leaving without continuing leaves no start date behind.
     */
    @Override
    public void dismissAndNotify() {
        NewPublicTransportTicketPreviewFragment.validFromDate = null;

        getCallback().showMessage("");
    }
}
