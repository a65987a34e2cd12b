/*
 * Shows a preview of a long-distance ticket taken from the "FAVORITE_TICKET" argument, runs a
 * 20-second countdown, validates the ticket count and, when the connection requires it, the full
 * name, and then buys the ticket. onCreateView reads the argument and calls setupTicketView, which
 * binds the views through a background thread that posts back to the UI thread and starts
 * gTicketTimerTask. onPurchaseConfirmed calls LdtTicketActions.buyTicket with
 * newLDTTicketAssistant and dialogCancelAction. The assistant continues through onTicketBought,
 * then fetchOrderTickets, then onTicketContainer and confirmTickets to the summary screen, or ends
 * in onError. The steps share ticketOrderNumber, mobileOperationCancelled, the two dialogs and the
 * static timer start guarded by timerLock.
 */
package pl.melsavo.app.fragments.ldt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.actions.AccountDataUpdater;
import app.actions.SecurePaymentAuth;
import app.callback.BooleanCallback;
import app.callback.LDTTicketCallback;
import app.callback.ResultCallback;
import app.callback.TaskCallback;
import app.dialogs.AlertDialogs;
import app.support.MoneyFormat;
import app.support.TimeUtils;
import app.ticket.LdtTicketActions;

import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;

import java.util.concurrent.TimeUnit;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.exceptions.AccountHasAdditionalIdNotException;
import pl.melsavo.app.exceptions.BlikException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.exceptions.ValidationException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.settings.UpdateUserDataFragment;
import pl.melsavo.app.model.pojo.AccountData;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.ldtransport.FavoriteLDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTConnection;
import pl.melsavo.app.model.pojo.ldtransport.LDTLocation;
import pl.melsavo.app.model.pojo.ldtransport.LDTProvider;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.task.DialogTask;
import pl.melsavo.app.view.MelsavoSubBar;

import kotlin.Unit;

import sync.ElapsedTimeCalculator;

import dialogs.DialogUtils;

import validation.MinValueValidator;
import validation.NonEmptyValidator;
import validation.NumberValidator;

public class LDTNewTicketPreviewFragment extends MelsavoBaseFragment {

    /**
     * Countdown start taken from TimeUtils.estimateTime(). It is static, so every instance shares
     * it, and it is read and written only under timerLock.
     */
    protected static long ticketTimerStart;
    /**
     * Guards ticketTimerStart and the write to MainApplicationFragment.blikInactive.
     */
    private static final Object timerLock = new Object();
    private EditText fullNameEditText;

    /**
     * Ticket count passed to buyTicket. It is first read from the field in bindTicketPreview and
     * then updated by TicketAmountWatcher.
     */
    private int mTicketsAmount;
    private EditText mTicketsAmountEditText;
    private Button mBuyNewLDTTicketButton;
    private FavoriteLDTTicket mFavoriteLDTTicket = null;
    /**
     * Cancellable task reported through dialogCancelAction.onTask. It is reset to null before each
     * purchase, and showProgressDialog checks it so it does not reopen a dialog after cancelling.
     */
    private DialogTask mobileOperationCancelled;
    /**
     * Order number from the buy response, later passed to confirmTickets. The user's cancel clears
     * it.
     */
    private String ticketOrderNumber;
    private final Handler handler = new Handler();
    private TextView timer_label = null;
    /**
     * Zero until the first getElapsedFetchTime call fixes it to that moment. Later calls measure
     * from the same start.
     */
    private long startFetchResponseByOrderTime = 0L;


    /**
     * Callback for showing some dialogs.
     */
    private final LDTTicketCallback newLDTTicketAssistant = new LDTTicketCallback() {

        // Sets blikInactive to true only when the code is 409, otherwise to false. The cast relies
        // on onError having checked instanceof BlikException.
        private void onBlikErrorOk(Exception exception, DialogInterface dialog_interface, int id) {

            synchronized (timerLock) {
                MainApplicationFragment.blikInactive = (409 == ((BlikException) exception).getExceptionCode());
            }

            getCallback().onDialogDismissed();
        }

        @Override
        public void onError(Exception e) {

            if (handlerCancelMobileOperation != null) {
                handlerCancelMobileOperation.removeCallbacks(runnableCancelMobileOperation);
            }

            if (mCancelDialog != null) {
                mCancelDialog.dismiss();
            }

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            handler.removeCallbacks(gTicketTimerTask);

            if (e instanceof BlikException) {
                AlertDialogs.showHtmlMessageDialog(getActivity(),
                        e.getMessage(), (dialog_interface, id) -> this.onBlikErrorOk(e, dialog_interface, id));
            } else if (e instanceof UnknownException) {
                try {
                    dismissAndNotify();
                } catch (Exception exc) {
                }
            } else {
                try {
                    dismissAndNotify();
                } catch (Exception exc) {
                }
                DialogUtils.showResult(getActivity(), false, null);
            }
        }


        @Override
        public void onTicketContainer(final LDTTicketContainer ticketContainer) {

            if (handlerCancelMobileOperation != null) {
                handlerCancelMobileOperation.removeCallbacks(runnableCancelMobileOperation);
            }

            if (mCancelDialog != null) {
                mCancelDialog.dismiss();
            }

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            MainApplicationFragment.firstLaunch = true;

            LdtTicketActions.confirmTickets(getActivity(), ticketContainer, new BooleanCallback() {

                // Reached when the account lacks the additional id. It hands an
                // UpdateUserDataFragment to the callback.
                private void openUserDataUpdate(DialogInterface dialog_interface, int id) {

                    UpdateUserDataFragment updateUserDataFragment = new UpdateUserDataFragment();
                    getCallback().onFragmentClosed(updateUserDataFragment);
                }

                // Opens the summary with the first ticket and the number of tickets; for example,
                // three tickets give the first ticket and an amount of 3. It returns null as the
                // Unit result of the lambda.
                private Unit showTicketSummary(LDTTicketContainer ticket) {

                    LDTTicketSummaryFragment ticketSummaryFragment = new LDTTicketSummaryFragment();
                    Bundle arg = new Bundle();
                    arg.putSerializable("SUMMARY_TICKET", ticket.getTickets()[0]);
                    arg.putInt("SUMMARY_TICKET_AMOUNT", ticket.getTickets().length);
                    ticketSummaryFragment.setArguments(arg);
                    getCallback().onFragmentClosed(ticketSummaryFragment);

                    return null;
                }

                @Override
                public void onError(Exception e) {

                    // Only the missing-additional-id case gets a message with a follow-up action.
                    // Every other error just dismisses the screen.
                    if (e instanceof AccountHasAdditionalIdNotException) {
                        AlertDialogs.showMessageResDialog(getActivity(),
                                R.string.ACCOUNT_HASNT_ADDITIONAL_ID, (dialog_interface, id) -> openUserDataUpdate(dialog_interface, id));
                    } else {
                        dismissAndNotify();
                    }

                }

                @Override
                public void onResult(boolean result) {

                    DialogUtils.showResult(getActivity(), result, () -> showTicketSummary(ticketContainer));
                }
            }, ticketOrderNumber);

        }

        @Override
        public void onTicketBought(BuyTicketOrderResponse buyTicketOrderResponse, FavoriteLDTTicket favoriteLDTTicket, int ticketAmount) {

            startTicketPurchase(buyTicketOrderResponse, favoriteLDTTicket, ticketAmount);
        }

    };

    private void setupBuyButton() {
        mBuyNewLDTTicketButton.setOnClickListener(v -> this.onBuyClicked(v));
    }

    /**
     * A negative elapsed time stores the current time under "ACTION_CLOSE" in the default
     * preferences and reports an UnknownException, which onError handles by dismissing. Otherwise
     * the order number is saved before fetching, because onTicketContainer passes it to
     * confirmTickets.
     */
    private void startTicketPurchase(BuyTicketOrderResponse response, FavoriteLDTTicket favoriteLDTTicket, int ticketAmount) {
        long elapsedFetchTime = getElapsedFetchTime();
        if (elapsedFetchTime < 0L) {
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putLong("ACTION_CLOSE", System.currentTimeMillis())
                    .apply();
            newLDTTicketAssistant.onError(new UnknownException(getString(R.string.unknown_parking_ticket_excepcion)));
            return;
        }
        ticketOrderNumber = response.getOrderNumber();
        LdtTicketActions.fetchOrderTickets(getActivity(), response, favoriteLDTTicket, ticketAmount, newLDTTicketAssistant, dialogCancelAction, elapsedFetchTime);
    }

    /**
     * Wczytuje bilet przekazany przez argumenty fragmentu.
     */
    private void readFavoriteTicketArgument() {

        Bundle args = getArguments();
        if (args != null && args.containsKey("FAVORITE_TICKET")) {
            mFavoriteLDTTicket = (FavoriteLDTTicket) args.getSerializable("FAVORITE_TICKET");
        }
    }

    /**
     * The first call sets the start moment. Every call then returns
     * ElapsedTimeCalculator.calculate for that start, and the value from TimeUtils in the first
     * branch is overwritten.
     */
    private long getElapsedFetchTime() {
        long currentTime;
        if (startFetchResponseByOrderTime == 0L) {
            currentTime = TimeUtils.estimateTime();
            startFetchResponseByOrderTime = currentTime;
        }
        currentTime = ElapsedTimeCalculator.calculate(startFetchResponseByOrderTime);
        return currentTime;
    }

    private void onBackClicked(View v) {
        dismissAndNotify();
    }

    private void onBuyClicked(View v) {
        startPurchase();
    }

    /**
     * Wyrzuca uzytkownika do okna logowania przy przekroczeniu czasu na zakup biletu
     */
    private void onTimeOutDialogOk(DialogInterface arg0, int arg1) {

        // Stops the countdown so it cannot show the timeout dialog again, then opens LoginActivity
        // with the "TIME_OUT_OCCURRED" flag and finishes the current activity.
        handler.removeCallbacks(gTicketTimerTask);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("TIME_OUT_OCCURRED", true);
        startActivity(intent);
        getActivity().finish();
    }

    DialogInterface.OnClickListener ok_listener = (dialog_interface, id) -> onTimeOutDialogOk(dialog_interface, id);

    /**
     * Runs runnableCancelMobileOperation after the delay given to showProgressDialog. onError and
     * onTicketContainer remove it once a result arrives.
     */
    private final Handler handlerCancelMobileOperation = new Handler();
    private AlertDialog mCancelDialog;
    private final Runnable runnableCancelMobileOperation = () -> onCancelMobileOperationTimeout();

    /**
     * Replaces the non-cancelable purchase dialog with one that has a Cancel button. The delay of
     * 0 means nothing is rescheduled.
     */
    private void onCancelMobileOperationTimeout() {

        showProgressDialog(true, 0L);
    }

    private boolean onBuyMenuItemClick(MenuItem item) {
        startPurchase();
        return true;
    }

    private void onToolbarNavigationClick(View view) {
        dismissAndNotify();
    }

    /**
     * Runs on the UI thread. It fills the labels with the single-ticket price, resets the
     * countdown to "20 s", and removes any queued tick before posting so only one timer chain
     * runs. It reads the starting count before attaching the watcher, so the watcher handles only
     * later edits. parseInt throws if the field text is not an integer.
     */
    private void bindTicketPreview(TextView ticketTariff, LDTConnection connection, TextView ticketProvider, LDTProvider provider, TextView ticketStartStation, LDTLocation startLocation, TextView ticketEndStation, LDTLocation endLocation, LDTLocation viaLocation, ViewGroup root, TextView ticketViaStation, TextView ticketsPrice) {
        timer_label.setText("20 s");
        ticketTariff.setText(connection.getName());
        ticketProvider.setText(provider.getName());
        ticketStartStation.setText(startLocation.getName());
        ticketEndStation.setText(endLocation.getName());
        if (viaLocation != null) {
            root.findViewById(R.id.via_container).setVisibility(View.VISIBLE);
            ticketViaStation.setText(viaLocation.getName());
        } else {
            root.findViewById(R.id.via_container).setVisibility(View.GONE);
        }
        int av_price = connection.getPrice();
        setProductPrice(av_price);
        ticketsPrice.setText(MoneyFormat.formatCents(av_price));
        setProductInfo(provider.getName() + " " + connection.getName());
        synchronized (timerLock) {
            ticketTimerStart = TimeUtils.estimateTime();
        }
        if (handler != null) {
            handler.removeCallbacks(gTicketTimerTask);
            handler.post(gTicketTimerTask);
        }
        mTicketsAmount = Integer.parseInt(mTicketsAmountEditText.getText().toString());
        mTicketsAmountEditText.addTextChangedListener(new TicketAmountWatcher(this, ticketsPrice, connection));
        mRootView.findViewById(R.id.main_view).setVisibility(View.VISIBLE);
        hideProgress();
    }

    /**
     * Runs on the thread started by loadTicketViewsAsync and only looks views up. All view writes
     * go through runOnUiThread, and nothing is bound once the fragment has no activity.
     */
    private void loadTicketViews(ViewGroup root) {
        final LDTProvider provider = mFavoriteLDTTicket.getProvider();
        final LDTLocation startLocation = mFavoriteLDTTicket.getStartLocation();
        final LDTLocation endLocation = mFavoriteLDTTicket.getEndLocation();
        final LDTLocation viaLocation = mFavoriteLDTTicket.getViaLocation();
        final LDTConnection connection = mFavoriteLDTTicket.getConnection();
        timer_label = root.findViewById(R.id.timer_label);
        final TextView ticketTariff = root.findViewById(R.id.ticket_tariff);
        final TextView ticketProvider = root.findViewById(R.id.ticket_provider);
        final TextView ticketStartStation = root.findViewById(R.id.ticket_start_station);
        final TextView ticketEndStation = root.findViewById(R.id.ticket_end_station);
        final TextView ticketViaStation = root.findViewById(R.id.ticket_via_station);
        final TextView ticketsPrice = root.findViewById(R.id.tickets_price);
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    () -> this.bindTicketPreview(ticketTariff, connection, ticketProvider, provider, ticketStartStation, startLocation, ticketEndStation, endLocation, viaLocation, root, ticketViaStation, ticketsPrice));
        }
    }

    /**
     * On "No", reopens a cancelable progress dialog only if one exists, is not showing and the
     * fragment is not hidden.
     */
    private void onCancelDialogNo(DialogInterface arg0, int arg1) {

        if (mProgressDialog != null) {
            if (!isHidden() && !mProgressDialog.isShowing()) {
                showProgressDialog(true, 0L);
            }

        }
        arg0.dismiss();
    }

    /**
     * On "Yes", runs dialogCancelAction.onStart, which clears the order number, cancels the task
     * and closes both dialogs.
     */
    private void onCancelDialogYes(DialogInterface arg0, int arg1) {

        dialogCancelAction.onStart();
    }

    /**
     * Opened by the Cancel button of the progress dialog. setCancelable(false) forces the user to
     * choose Yes or No.
     */
    private void showCancelDialog(DialogInterface dialog_if, int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(R.string.button_no, (arg0, arg1) -> this.onCancelDialogNo(arg0, arg1));

        builder.setPositiveButton(R.string.button_yes, (arg0, arg1) -> this.onCancelDialogYes(arg0, arg1));

        builder.setMessage(getString(R.string.msg_buying_ticket_cancel));
        builder.setCancelable(false);

        mCancelDialog = builder.create();
        mCancelDialog.show();

    }

    /**
     * Passed to both buyTicket and fetchOrderTickets. onTask records the running task so onStart
     * can cancel it.
     */
    TaskCallback dialogCancelAction = new TaskCallback() {


        @Override
        public void onStart() {
            // Cleared first so a cancelled order is not confirmed with a stale number.
            ticketOrderNumber = null;
            if (mobileOperationCancelled != null) {
                mobileOperationCancelled.cancel(true);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (mCancelDialog != null) {

                mCancelDialog.dismiss();
            }
        }

        @Override
        public void onTask(DialogTask task) {

            mobileOperationCancelled = task;
        }


    };

    private void loadTicketViewsAsync(ViewGroup root) {

        new Thread(() -> loadTicketViews(root)).start();
    }

    /**
     * Skips the dialog when the stored task was already cancelled. Otherwise it replaces any open
     * dialog, and a positive delay schedules the switch to a cancelable one; onPurchaseConfirmed
     * passes 10 s, which becomes 10000 ms.
     */
    private void showProgressDialog(boolean da_cancelable, long delay) {

        AsyncTask task = mobileOperationCancelled;

        if (task != null && task.isCancelled()) {
            ///jezeli poproszono o anulowanie tej czynnosci, to juz nie wlaczamy nowego progress dialogu
            return;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getString(R.string.please_wait));
        mProgressDialog.setMessage(getString(R.string.ldt_fetchOrderTicketMessage));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        if (da_cancelable) {

            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(true);
            mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), (dialog_if, id) -> this.showCancelDialog(dialog_if, id));
        }

        mProgressDialog.show();

        if (delay > 0L) {
            handlerCancelMobileOperation.postDelayed(runnableCancelMobileOperation, delay);
        }
    }

    /**
     * Sprawdza poprawnosc pola liczby biletow oraz, gdy jest wymagane, pola imienia i nazwiska.
     *
     * @return {@code true} gdy pola sa poprawne,
     * {@code false} - przeciwnie.
     */
    private boolean validateFields() {
        final NonEmptyValidator client_name_validator = new NonEmptyValidator();
        try {
            client_name_validator.validate(getActivity(), mTicketsAmountEditText.getText().toString());
        } catch (ValidationException e) {
            mTicketsAmountEditText.setError(e.getMessage());
            return false;
        }

        final NumberValidator client_number_format_validator = new NumberValidator();
        try {
            client_number_format_validator.validate(getActivity(), mTicketsAmountEditText.getText().toString());
        } catch (ValidationException e) {
            mTicketsAmountEditText.setError(e.getMessage());
            return false;
        }

        // Checks run in order: non-empty, numeric, then at least 1. The first failure sets the
        // error on the field and stops the remaining checks.
        final MinValueValidator client_number_length_validator = new MinValueValidator(1);
        try {
            client_number_length_validator.validate(getActivity(), mTicketsAmountEditText.getText().toString());
        } catch (ValidationException e) {
            mTicketsAmountEditText.setError(e.getMessage());
            return false;
        }

        // The name field is checked only when the connection requires a last name, the same
        // condition that makes its container visible.
        if (mFavoriteLDTTicket.getConnection().getRequireLastname()) {
            final NonEmptyValidator user_name_validator = new NonEmptyValidator();
            try {
                user_name_validator.validate(getActivity(), fullNameEditText.getText().toString());
            } catch (ValidationException e) {
                fullNameEditText.setError(e.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Used by {@link TicketAmountWatcher} to store the entered amount.
     */
    static void setTicketsAmount(LDTNewTicketPreviewFragment fragment, int ticketsAmount) {
        fragment.mTicketsAmount = ticketsAmount;
    }

    /**
     * Lets TicketAmountWatcher reset the field text to "1".
     */
    static EditText getTicketsAmountEditText(LDTNewTicketPreviewFragment fragment) {
        return fragment.mTicketsAmountEditText;
    }

    @Override
    public void dismissAndNotify() {
        hideProgress();
        handler.removeCallbacks(gTicketTimerTask);
        getCallback().showMessage("");
    }

    @Override
    protected void startPurchase() {
        super.startPurchase();
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar melsavoSubBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setTitle(R.string.go_back);
        toolbar.setNavigationOnClickListener(view -> this.onBackClicked(view));
        setupBackArrow(toolbar);
    }

    @Override
    protected void onPurchaseConfirmed() {

        if (!validateFields()) {
            return;
        }

        handler.removeCallbacks(gTicketTimerTask);
        String fullName = fullNameEditText.getText().toString();
        if (fullName.isEmpty()) {
            fullName = null;
        }
        if (mFavoriteLDTTicket != null && mFavoriteLDTTicket.getConnection() != null) {
            mobileOperationCancelled = null;
            showProgressDialog(false, TimeUnit.SECONDS.toMillis(10L));
            SecurePaymentAuth.paymentStarted = false;
            LdtTicketActions.buyTicket(getActivity(), mFavoriteLDTTicket, mTicketsAmount, fullName, newLDTTicketAssistant, dialogCancelAction);
        }
    }

    /**
     * Wypelnia wyglad fragmentu szczegolami biletu.
     */
    protected void setupTicketView() {

        // A missing ticket argument shows an error and dismisses instead of binding.
        if (mFavoriteLDTTicket == null) {

            hideProgress();
            DialogUtils.showError(getActivity());
            dismissAndNotify();
        } else {

            // Binding finishes later on the UI thread. The visibility settings below run at once
            // and match those in bindTicketPreview.
            loadTicketViewsAsync(mRootView);

            if (mFavoriteLDTTicket.getViaLocation() != null) {

                mRootView.findViewById(R.id.via_container).setVisibility(View.VISIBLE);
            } else {

                mRootView.findViewById(R.id.via_container).setVisibility(View.GONE);
            }

            if (mFavoriteLDTTicket.getConnection().getRequireLastname()) {

                mRootView.findViewById(R.id.user_name_container).setVisibility(View.VISIBLE);

                // Prefills the name as "first last" from fresh account data. Failures are ignored
                // and leave the field as it is.
                AccountDataUpdater.updateAccountData(getActivity(), new ResultCallback() {

                    public void showFullName(final AccountData account_data) {

                        String full_name = account_data.getFirstname() + " " + account_data.getLastname();

                        fullNameEditText.setText(full_name);
                    }

                    @Override
                    public void onSuccess(Object result) {

                        showFullName((AccountData) result);
                    }

                    @Override
                    public void onFailure(final Exception e) {

                    }
                });
            } else {

                mRootView.findViewById(R.id.user_name_container).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedItent) {
        super.onActivityResult(requestCode, resultCode, returnedItent);
        // Result codes 2 and 3 both cancel the CVV payment, and 3 also dismisses this screen. Any
        // other code or request is ignored.
        if (requestCode == 9990) {
            if (resultCode == 2) {

                LdtTicketActions.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
            } else if (resultCode == 3) {

                LdtTicketActions.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
                dismissAndNotify();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The progress indicator stays up until bindTicketPreview hides it, or setupTicketView
        // fails.
        showProgress();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only the buy-ticket menu group stays visible.
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_buy_ticket, true);
        menu.findItem(R.id.buy_ticket).setOnMenuItemClickListener(item -> this.onBuyMenuItemClick(item));
    }

    @Override
    public View onCreateView(LayoutInflater layout_inflater, ViewGroup container_vg, Bundle saved_instance_state) {


        // The views are looked up before setupBuyButton and setupTicketView use them, and the
        // argument is read before setupTicketView checks it.
        setHasOptionsMenu(true);
        mRootView = (ViewGroup) layout_inflater.inflate(R.layout.fragment_ldt_ticket, container_vg, false);

        mBuyNewLDTTicketButton = mRootView.findViewById(R.id.npt_start_ticket);
        mTicketsAmountEditText = mRootView.findViewById(R.id.tickets_amount);
        fullNameEditText = mRootView.findViewById(R.id.user_name);
        setupBuyButton();
        readFavoriteTicketArgument();
        setupTicketView();

        return mRootView;
    }

    @Override
    public void onPause() {

        super.onPause();

        // Any pause marks the screen so that on the next resume
        // getParentFragmentManager().popBackStack() runs, unless SecurePaymentAuth.isCardPayment().
        mCloseAfterResumeRequest = true;

        // Stops the countdown and drops the runnable reference.
        handler.removeCallbacks(gTicketTimerTask);
        gTicketTimerTask = null;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The navigation listener is set again on every resume, so back dismisses through
        // dismissAndNotify.
        if (mToolbar != null) {

            mToolbar.setNavigationOnClickListener(view -> this.onToolbarNavigationClick(view));
            setupBackArrow(mToolbar);
        }

        if (mCloseAfterResumeRequest) {

            mCloseAfterResumeRequest = false;

            if (!SecurePaymentAuth.isCardPayment()) {

                getParentFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Ticks once a second while the fragment is visible. The label shows 20 minus the whole
     * seconds elapsed; for example, 7500 ms elapsed gives 7, shown as "13 s". At 20 or more it
     * shows the non-cancelable timeout dialog and does not reschedule.
     */
    private Runnable gTicketTimerTask = new Runnable() {
        @Override
        public void run() {
            // Once hidden, the tick stops and drops the runnable so it does not keep posting.
            if (!isVisible()) {
                handler.removeCallbacks(gTicketTimerTask);
                gTicketTimerTask = null;
                return;
            }
            int delta_sec;
            synchronized (timerLock) {
                delta_sec = (int) ((TimeUtils.estimateTime() - ticketTimerStart) / 1000L);
            }
            timer_label.setText((20 - delta_sec) + " s");
            if (delta_sec >= 20) {
                AlertDialogs.showCancelableResDialog(getActivity(),
                        false, R.string.msg_buying_ticket_time_elapsed_title,
                        R.string.msg_buying_ticket_time_elapsed_content,
                        ok_listener);
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };
}
