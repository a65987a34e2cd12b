/*
 * Shows a chosen public transport ticket before purchase, collects the buyer's input, then places
 * and confirms the order. onCreateView reads the favorite ticket from the arguments and loads the
 * provider's cached tariff. It then finds the matching ticket description and posts
 * populateTicketView to the UI thread, which builds the amount, line and extra-parameter inputs
 * and starts a one-second countdown on the main-looper handler. Buying validates the inputs,
 * optionally asks for a PIN or a QR scan, and submits through TicketUtils. Results come back
 * through newPublicTransportTicketAssistant, which either opens a summary fragment or handles the
 * error. The isBuyTicket flag and the static timerStartTime, guarded by timerLock, are shared
 * across these paths.
 */
package pl.melsavo.app.fragments.public_transport;

import validation.AmountValidator;
import validation.LengthValidator;
import validation.Validator;
import validation.NonEmptyValidator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.actions.SecurePaymentAuth;
import app.binding.FragmentPublicTransportTicketBinding;
import app.callback.AccountCallback;
import app.callback.BooleanCallback;
import app.callback.PublicTransportTicketCallback;
import app.callback.ResultCallback;
import app.callback.TaskCallback;
import app.dialogs.AlertDialogs;
import dialogs.DialogUtils;
import app.dialogs.PinDialogs;
import app.persistence.UserSession;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import app.support.MoneyFormat;
import app.support.SpeechTextUtils;
import app.support.TimeUtils;
import app.ticket2.TariffUpdater;
import app.ticket2.TicketUtils;
import app.util.ActivityUiKt;
import app.util.TicketFormKt;
import sync.ElapsedTimeCalculator;

import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.exceptions.AccountHasAdditionalIdNotException;
import pl.melsavo.app.exceptions.BlikException;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.NoAdditionalTicketParamsException;
import pl.melsavo.app.exceptions.SaleLockActiveException;
import pl.melsavo.app.exceptions.SystemUnavailableException;
import pl.melsavo.app.exceptions.TariffOutdatedException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.exceptions.ValidationException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.public_transport.bar_code.KrakowScannerActivity;
import pl.melsavo.app.fragments.public_transport.bar_code.ScannerActivity;
import pl.melsavo.app.fragments.settings.UpdateUserDataFragment;
import pl.melsavo.app.model.pojo.AccountData;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.model.pojo.publictransport.ProviderTimeOut;
import pl.melsavo.app.model.pojo.publictransport.TicketCategory;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TicketFormParam;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.model.pojo.publictransport.TransportTicketDescription;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.DialogTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.ServerInfoUpdateTask;
import pl.melsavo.app.task.SingleRequestTask;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.auto_suggest.AutoSuggestTextView;

import request.GetAccountDataRequest;
import request.UpdateAccountDataRequest;

import kotlin.Unit;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import adapters.TicketSpinnerAdapter;

import sync.DataSyncManager;

public class NewPublicTransportTicketPreviewFragment extends MelsavoBaseFragment {

    /**
     * Ticket description picked by id from the selected ticket's category in initTicketViews;
     * stays null when no id matches. The timer, the amount watcher and the purchase path all read
     * it afterwards.
     */
    private TransportTicketDescription description;
    private FragmentPublicTransportTicketBinding binding;
    private TextView info;
    /**
     * Cached tariff of the selected provider, loaded by applyFavoriteTariff and applyMenuTariff.
     * It decides the QR line-scan icon, the back-stack pop on resume and the QR timing extras sent
     * to the scanner.
     */
    private TransportTariff transportTariff = null;
    private AlertDialog mCancelDialog;
    /**
     * Task that TicketUtils hands over through dialogCancelAction.onTask; cancelling it aborts the
     * running order, and while it is cancelled showProgressDialog shows nothing.
     */
    private DialogTask mobileOperationCancelled;
    private FavoritePublicTransportTicket mSelectedTicket = null;
    /**
     * Order number from the buy response; it is passed to confirmTicket and reset to null when the
     * user cancels the operation.
     */
    private String ticketOrderNumber;
    /**
     * Start of the order-response wait in estimated clock millis; 0 means not yet set, and
     * getElapsedOrderTime sets it on its first call.
     */
    private long startFetchResponseByOrderTime = 0l;
    /**
     * Countdown start shared by every instance because it is static; each read and write holds
     * timerLock. It is also passed to the line scanner as "startTime".
     */
    protected static long timerStartTime = 0;
    /**
     * Main-looper handler that reposts gTicketTimerTask once a second; every stop path removes the
     * task from it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs runnableCancelMobileOperation after the timeout given to showProgressDialog; callbacks
     * that finish the order remove it first.
     */
    private final Handler handlerCancelMobileOperation = new Handler(Looper.getMainLooper());
    private TextView timer_label = null;
    /**
     * Number of tickets to buy, starting at 1. It changes only when the amount watcher accepts a
     * value within the allowed maximum.
     */
    private int mTicketsAmount = 1;
    private EditText mTicketsAmountEditText;
    private TextView mTicketAmountHeader;
    private LinearLayout mParamsContainer;
    private LinearLayout mLineNumberContainer;
    private Button mBuyTicketButton;
    private LayoutInflater mInflater;
    private EditText mTicketFromDataInput;
    private EditText mUserIdText;
    private EditText mUserDataText;
    private AccountData mAccountData = null;
    /**
     * Static name parts that onResume copies into the user-data field when both are non-empty.
     */
    public static String userFirstName = "";
    public static String userLastName = "";
    private final static Object timerLock = new Object();
    /**
     * Seconds allowed for filling the form. initTicketViews starts from this 20, adds time per
     * form parameter and the tariff INPUT_TIME, and a PIN input time replaces the total.
     */
    private int ticketViewTime = 20;
    /**
     * Set when the user is sent to update account data; onResume then restarts the countdown from
     * zero and clears it.
     */
    private boolean mRedirectForUpdatingUserData = false;
    private MenuItem mMenuItemBuyTicket = null;
    /**
     * Guards against a second submission while an order is in progress; every error path and
     * failed validation clears it so the user can retry.
     */
    private boolean isBuyTicket = false;
    /**
     * Static so the timer runnable can write the countdown into the PIN dialog title while that
     * dialog is showing.
     */
    private static Dialog pinDialog;
    private static Dialog userDataDialog;
    /**
     * Static date chosen in the date picker fragment; addParamViews and onResume show it in the
     * valid-from field when it is set.
     */
    public static Calendar validFromDate;
    /**
     * True when the ticket has a CODE form parameter. Buying then starts a QR scan instead of an
     * order, and the scanned text goes into code.
     */
    private boolean hasTypeCode = false;
    private String code = "";
    /**
     * Set for QR-validated or CODE tickets. It ends the countdown on the runnable's next run and
     * keeps onPause from requesting a close on resume.
     */
    private boolean stopTimer = false;
    private int previousTicketId = 0;
    /**
     * Provider lock state read from the stored timeouts in loadProviderLocks. showLockDialog
     * compares lockUntil with the current time.
     */
    private long lockUntil = 0;
    private int qrLockTime = 0;
    private int lockType = 0;

    private final Runnable runnableCancelMobileOperation = this::cancelMobileOperation;


    /**
     * Launcher for the line-number scanner, registered as a field initializer. This meets the
     * AndroidX rule that result launchers be registered before the fragment is started.
     */
    private final ActivityResultLauncher<Intent> inputFieldScanner = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onScanResult
    );

    /**
     * Receives the outcomes of buyTicket and fetchOrderTicket: an error, a bought order to fetch,
     * or a ready ticket container to confirm.
     */
    private final PublicTransportTicketCallback newPublicTransportTicketAssistant = new PublicTransportTicketCallback() {


        @Override
        public void onError(Exception exception) {
            // Removes the pending timeout runnable first, so the progress dialog is not recreated
            // with a cancel button after the error has been handled.
            if (handlerCancelMobileOperation != null) {
                handlerCancelMobileOperation.removeCallbacks(runnableCancelMobileOperation);
            }
            if (mCancelDialog != null) {
                mCancelDialog.dismiss();
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Re-enables both buy controls and clears isBuyTicket, so every error branch below
            // leaves the form ready for another attempt.
            mMenuItemBuyTicket.setEnabled(true);
            mBuyTicketButton.setEnabled(true);
            isBuyTicket = false;

            // Outdated tariff: stops the countdown and refreshes server info. The countdown
            // resumes on success or an empty result, but stays stopped if the refresh fails.
            if (exception instanceof TariffOutdatedException) {
                AlertDialogs.showMessageResDialog(getActivity(), R.string.msg_privider_tariff_out_dated, null);
                handler.removeCallbacks(gTicketTimerTask);
                ServerInfoUpdateTask updateTask = new ServerInfoUpdateTask(getActivity());
                updateTask.setListener(new AbstractAsyncTask.TaskListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handler.post(gTicketTimerTask);
                    }

                    @Override
                    public void onEmpty() {
                        handler.post(gTicketTimerTask);

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
                updateTask.execute();
                return;
            } else if (exception instanceof BlikException) {
                // The static blik flag becomes true only for exception code 409; any other BLIK
                // code sets it false. The dialog's OK then closes this screen through the
                // callback.
                handler.removeCallbacks(gTicketTimerTask);
                synchronized (MainApplicationFragment.blikInactive) {
                    MainApplicationFragment.blikInactive = ((BlikException) exception).getExceptionCode() == 409;
                }
                AlertDialogs.showHtmlMessageDialog(getActivity(), exception.getMessage(),
                        (dialog, which) -> {
                            onPaymentErrorOk(dialog, which);
                        });
                return;
            } else if (exception instanceof AccountHasAdditionalIdNotException) {
                // The OK button sends the user to update account data, and onResume later restarts
                // the timer because of mRedirectForUpdatingUserData.
                AlertDialogs.showMessageResDialog(getActivity(), R.string.ACCOUNT_HASNT_ADDITIONAL_ID, (dialog, which) -> {
                    onAccountDataRequired(dialog, which);
                });
                return;
            } else if (exception instanceof NoAdditionalTicketParamsException) {
                // Removing before posting keeps exactly one copy of the countdown queued, so it
                // does not tick twice per second.
                AlertDialogs.showMessageResDialog(getActivity(), R.string.NO_ADDITIONAL_TICKET_PARAMS, null);
                handler.removeCallbacks(gTicketTimerTask);
                handler.post(gTicketTimerTask);
                return;
            } else if (exception instanceof UnknownException) {
                // Unknown errors only dismiss and return, without the finish call at the end of
                // this method; failures inside dismissAndNotify are ignored.
                try {
                    dismissAndNotify();
                    return;
                } catch (Exception e) {
                    return;
                }
            } else if (exception instanceof SaleLockActiveException) {
                // Sale lock: only the server's message is shown. The timer and the open dialogs
                // are left as they are.
                DialogUtils.showMessage(requireActivity(),
                        exception.getMessage(),
                        (dialog, which) -> {
                        });
                return;
            } else if (exception instanceof InternetConnectionException || exception instanceof SystemUnavailableException) {
                // Connection and availability errors stop the countdown, then fall through to the
                // generic dismiss-and-finish path below.
                handler.removeCallbacks(gTicketTimerTask);
            }
            // Exceptions from dismissAndNotify are swallowed here so that DialogUtils.finish still
            // runs with a false result.
            try {
                dismissAndNotify();
            } catch (Exception e) {
            }
            DialogUtils.finish(getActivity(), false, null);
        }

        // Stops the countdown while the user edits account data. The flag makes onResume restart
        // it from a fresh start time on return.
        private void onAccountDataRequired(DialogInterface dialog, int which) {
            handler.removeCallbacks(gTicketTimerTask);
            mRedirectForUpdatingUserData = true;
            getCallback().onFragmentOpened(new UpdateUserDataFragment());
        }

        private void onPaymentErrorOk(DialogInterface dialog, int which) {
            getCallback().showMessage("");
        }

        @Override
        public void onTicketBought(BuyTicketOrderResponse buyTicketOrderResponse, FavoritePublicTransportTicket ticket, int length, String validateCode) {
            handler.removeCallbacks(gTicketTimerTask);
            completeBuyTicket(buyTicketOrderResponse, ticket, length, validateCode);
        }

        @Override
        public void onTicketContainer(TicketContainer transportTicketContainer) {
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
            openTicketSummary(transportTicketContainer);

        }
    };

    /**
     * The parameter type holds a word and a number separated by a space, such as "VALIDFROM 30";
     * the second token, 30, becomes MAX_DAYS_VALUE. A type without an integer second token throws
     * here.
     */
    private void openDatePicker(TicketFormParam formParam, View view) {
        String[] split = formParam.getType().split(" ");
        int maxDays = Integer.parseInt(split[1]);
        DatePickerForTicketFragment fragment = new DatePickerForTicketFragment();
        Bundle args = new Bundle();
        args.putInt("MAX_DAYS_VALUE", maxDays);
        fragment.setArguments(args);
        getCallback().onFragmentOpened(fragment);
    }

    /**
     * Same parsing as openDatePicker, but the second token is passed as MAX_MONTHS_VALUE for a
     * picker without days.
     */
    private void openDateWithoutDayPicker(TicketFormParam formParam, View view) {
        String[] split = formParam.getType().split(" ");
        int maxDays = Integer.parseInt(split[1]);
        DateWithoutDayPickerForTicketFragment fragment = new DateWithoutDayPickerForTicketFragment();
        Bundle args = new Bundle();
        args.putInt("MAX_MONTHS_VALUE", maxDays);
        fragment.setArguments(args);
        getCallback().onFragmentOpened(fragment);
    }

    /**
     * Amount text as it was before the current edit; the watcher restores it when the new amount
     * exceeds the maximum.
     */
    String prevValue = "";
    /**
     * Every city auto-suggest input created in addParamViews; each input gets this list through
     * its city provider.
     */
    List<AutoSuggestTextView> autoSuggestCity = new ArrayList();
    /**
     * One countdown tick. It updates the label and the PIN dialog, and at zero shows the timeout
     * dialog and stores the provider lock. Otherwise it schedules itself one second later. It
     * drops its own reference when stopped or hidden.
     */
    private Runnable gTicketTimerTask = new Runnable() {
        @Override
        public void run() {
            // stopTimer ends the countdown for good: the label is hidden and the field is set to
            // null, so later removeCallbacks calls find nothing to remove.
            if (stopTimer) {
                if (timer_label != null) timer_label.setVisibility(View.GONE);
                handler.removeCallbacks(gTicketTimerTask);
                gTicketTimerTask = null;
                return;
            }
            if (!isVisible()) {
                handler.removeCallbacks(gTicketTimerTask);
                gTicketTimerTask = null;
                return;
            }
            long elapsedTime;
            synchronized (timerLock) {
                // Elapsed time is measured on the estimated clock, the same one populateTicketView
                // and onPurchaseConfirmed use when they reset timerStartTime.
                elapsedTime = TimeUtils.estimateTime() - timerStartTime;
            }
            int elapsedTimeInSeconds = (int) (elapsedTime / 1000);
            // Integer division truncates, so with ticketViewTime 40 and 12,900 ms elapsed,
            // elapsedTimeInSeconds is 12 and the label reads "28 s".
            String inTxt = (ticketViewTime - elapsedTimeInSeconds) + " s";
            timer_label.setText(inTxt);

            if (pinDialog != null && pinDialog.isShowing()) {
                synchronized (pinDialog) {
                    ((TextView) pinDialog.findViewById(R.id.pin_code_title)).setText(getString(R.string.pin_wait) + " " + inTxt);
                }
            }

            // At zero the runnable does not repost, so the countdown ends. The non-cancelable
            // dialog's OK is ok_listener, which logs the user out.
            if (elapsedTimeInSeconds >= ticketViewTime) {
                if (isVisible()) {
                    AlertDialogs.showCancelableResDialog(getActivity(), false, R.string.msg_buying_ticket_time_elapsed_title,
                            R.string.msg_buying_ticket_time_elapsed_content, ok_listener);
                    // store the provider lock state once the input time has run out
                    if ((description.getRequirePin() && description.getPinLockTime() > 0 || description.getLockTime() != null && description.getLockTime() > 0)
                    ) {
                        // Lock end starts from server time and adds both lock periods when both
                        // are positive. For example, PIN lock 5 and lock time 10 put it 15 minutes
                        // after the server time.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(TimeUtils.fetchServerTime()));
                        EncryptedPreferenceStore preferences = new EncryptedPreferenceStore(getActivity());
                        // Each key ends with the provider id, so every provider keeps its own lock
                        // type, lock end and try count.
                        preferences.putString(PreferenceStore.pinLockTypeKey + "_" + mSelectedTicket.getProvider().getId(), "STATE_APP_PROVIDER_TIME");
                        preferences.putInt(PreferenceStore.pinLockProviderKey + "_" + mSelectedTicket.getProvider().getId(), mSelectedTicket.getProvider().getId());
                        if (description.getPinLockTime() != null && description.getPinLockTime() > 0) {
                            calendar.add(Calendar.MINUTE, description.getPinLockTime());
                        }
                        if (description.getLockTime() != null && description.getLockTime() > 0) {
                            calendar.add(Calendar.MINUTE, description.getLockTime());
                            // Without a PIN the type is overwritten, so a lock that comes only
                            // from the lock time is stored as STATE_APP_PROVIDER_LOCKTIME.
                            if (!description.getRequirePin()) {
                                preferences.putString(PreferenceStore.pinLockTypeKey + "_" + mSelectedTicket.getProvider().getId(), "STATE_APP_PROVIDER_LOCKTIME");
                            }
                        }
                        // Each expiry raises the provider's stored try counter by one, starting
                        // from 0 when no counter exists yet.
                        int tries = preferences.getInt(PreferenceStore.lockTriesKey + "_" + mSelectedTicket.getProvider().getId(), 0);
                        preferences.putInt(PreferenceStore.lockTriesKey + "_" + mSelectedTicket.getProvider().getId(), tries + 1);
                        // Lock end is stored as a decimal string of epoch millis.
                        preferences.putString(PreferenceStore.pinLockTimeKey + "_" + mSelectedTicket.getProvider().getId(), calendar.getTimeInMillis() + "");
                    }
                } else {
                    handler.removeCallbacks(this);
                }
            } else {
                // Still time left: the same runnable runs again in one second.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Used as the cancel hook for buyTicket and fetchOrderTicket. onTask keeps the running task;
     * onStart cancels it and closes both dialogs.
     */
    private final TaskCallback dialogCancelAction = new TaskCallback() {

        @Override
        public void onStart() {
            // The order number is cleared first, so a later confirmation does not reuse the
            // cancelled order.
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


    /**
     * Must run after the buy button and info views are bound, because applyFavoriteTariff and
     * checkTypeCode change their text. Without FAVORITE_TICKET, mSelectedTicket stays null and
     * initContent shows the no-ticket dialog.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {

            if (args.containsKey("FAVORITE_TICKET")) {
                mSelectedTicket = (FavoritePublicTransportTicket) args.getSerializable("FAVORITE_TICKET");
                applyFavoriteTariff();
                checkTypeCode();
            }

            if (args.containsKey("NOT_VALIDATED_TICKET_FROM_HISTORY")) {
                // Id of an earlier ticket that was not validated; it is forwarded to whichever
                // summary fragment opens.
                previousTicketId = args.getInt("NOT_VALIDATED_TICKET_FROM_HISTORY");
            }
        }

    }

    /**
     * The first call fixes the start time and later calls measure from it. Nothing in this class
     * sets it back to 0, so later orders are timed from the first one.
     */
    private long getElapsedOrderTime() {
        if (startFetchResponseByOrderTime == 0) {
            startFetchResponseByOrderTime = TimeUtils.estimateTime();
        }
        return ElapsedTimeCalculator.elapsedSince(startFetchResponseByOrderTime);
    }

    /**
     * mCloseAfterResumeRequest is set by onPause unless the timer is stopped. The preview closes
     * on return unless the tariff uses QR line scanning or a card payment is in progress, since
     * both leave this screen for another activity.
     */
    private void closeAfterResume() {
        if (mCloseAfterResumeRequest) {
            mCloseAfterResumeRequest = false;
            if (!transportTariff.getLineNumberQrScan() && !SecurePaymentAuth.isCardPayment()) {
                getParentFragmentManager().popBackStack();
            }
        }
    }

    private void bindBuyButton() {
        mBuyTicketButton.setOnClickListener(this::onBuyTicketClick);
    }

    /**
     * A negative elapsed time stores the current time under ACTION_CLOSE and sends an
     * UnknownException to onError, which only dismisses. Otherwise the order number is kept and
     * the ticket is fetched with the elapsed wait.
     */
    private void completeBuyTicket(BuyTicketOrderResponse response, FavoritePublicTransportTicket selectedTicket, int ticketAmount, String validateCode) {
        long elapsedTime = getElapsedOrderTime();
        if (elapsedTime < 0) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("ACTION_CLOSE", System.currentTimeMillis()).apply();


            newPublicTransportTicketAssistant.onError(new UnknownException(getString(R.string.unknown_parking_ticket_excepcion)));
            return;
        }
        ticketOrderNumber = response.getOrderNumber();
        TicketUtils.fetchOrderTicket(getActivity(), response, selectedTicket, ticketAmount, validateCode,
                newPublicTransportTicketAssistant, elapsedTime, dialogCancelAction);
    }

    /**
     * Confirms the container against the stored order number. On a result, DialogUtils.finish runs
     * and openSummary is passed to it to open the next screen.
     */
    private void openTicketSummary(TicketContainer ticketContainer) {
        TicketUtils.confirmTicket(getActivity(), ticketContainer, new BooleanCallback() {
            // These helpers return Unit so they can be passed as Kotlin function lambdas; null is
            // returned in place of the Unit instance.
            private Unit showNewTicket(PublicTransportNewTicketFragment fragment) {
                mRootView.findViewById(R.id.main_view).setVisibility(View.GONE);
                getCallback().showMessage("");
                getCallback().onFragmentOpened(fragment);
                return null;
            }

            private Unit showTicketSummary(PublicTransportTicketSummaryFragment fragment) {
                mRootView.findViewById(R.id.main_view).setVisibility(View.GONE);
                getCallback().showMessage("");
                getCallback().onFragmentOpened(fragment);
                return null;
            }

            private Unit openSummary(TicketContainer container) {
                // Only the first ticket is inspected, so the container must hold at least one. The
                // array length becomes SUMMARY_TICKET_AMOUNT, for example 3 for three tickets.
                Boolean notValidated = container.getTransportTickets()[0].notValidated;
                // A not-validated ticket opens the new-ticket screen with FROM_HISTORY false; any
                // other ticket opens the plain summary.
                if (notValidated != null && notValidated) {
                    PublicTransportNewTicketFragment fragment = new PublicTransportNewTicketFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("SUMMARY_TICKET_FROM_HISTORY", container.getTransportTickets()[0]);
                    args.putInt("SUMMARY_TICKET_AMOUNT", container.getTransportTickets().length);
                    args.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
                    args.putBoolean("FROM_HISTORY", false);
                    fragment.setArguments(args);
                    ActivityUiKt.postToUiThread(getActivity(), () -> showNewTicket(fragment));
                } else {
                    PublicTransportTicketSummaryFragment fragment = new PublicTransportTicketSummaryFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("SUMMARY_TICKET", container.getTransportTickets()[0]);
                    args.putInt("SUMMARY_TICKET_AMOUNT", container.getTransportTickets().length);
                    args.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
                    fragment.setArguments(args);
                    ActivityUiKt.postToUiThread(getActivity(), () -> showTicketSummary(fragment));
                }
                return null;
            }

            // Confirmation failed: only the buy controls and isBuyTicket are reset, and no dialog
            // is shown.
            @Override
            public void onError(Exception exception) {
                mMenuItemBuyTicket.setEnabled(true);
                mBuyTicketButton.setEnabled(true);
                isBuyTicket = false;
            }

            @Override
            public void onResult(boolean success) {
                DialogUtils.finish(getActivity(), success, () -> openSummary(ticketContainer));
            }
        }, ticketOrderNumber);
    }

    /**
     * On success the account is cached in mAccountData and passed on. An empty result or a failure
     * passes null and leaves any cached account unchanged.
     */
    private void loadAccountData(AccountCallback callback) {
        GetAccountDataRequest request = new GetAccountDataRequest();
        SingleRequestTask task = new SingleRequestTask(getActivity(), request);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object data) {
                mAccountData = (AccountData) data;
                callback.onAccount(mAccountData);
            }

            @Override
            public void onEmpty() {
                callback.onAccount(null);
            }

            @Override
            public void onFailure(Exception ex) {
                callback.onAccount(null);
            }
        });
        task.execute();
    }

    /**
     * Runs on the UI thread after initTicketViews has computed description and ticketViewTime. It
     * sets up the inputs and price, starts the countdown and hides the progress shown in onCreate.
     */
    private Unit populateTicketView(String type, TextView providerView, TransportProvider transportProvider, TextView ticketTypeView, ViewGroup mos, TextView priceTitle, TextView desc, TicketFormParam[] formParams) {
        // Looks up a string resource named TICKET_TYPE_ followed by the type; 0 means there is
        // none, and the type label is then removed.
        int typeId = getResources().getIdentifier("TICKET_TYPE_" + type, "string", getActivity().getPackageName());

        InputFilter[] inputFilters = new InputFilter[1];
        // The amount field accepts at most three characters. The watcher's maximum then limits the
        // value itself.
        inputFilters[0] = new InputFilter.LengthFilter(3);

        mTicketsAmountEditText.setFilters(inputFilters);

        InputFilter[] lineInputFilters = new InputFilter[1];

        // The provider's maximum line length applies only to free-text entry, when there is no
        // fixed list of lines; otherwise the limit is 64 characters.
        if (description.getMaxLineLength() != null && description.getMaxLineLength() > 0 && description.getAvailableLines() == null) {
            lineInputFilters[0] = new InputFilter.LengthFilter(description.getMaxLineLength());

        } else {
            lineInputFilters[0] = new InputFilter.LengthFilter(64);
        }
        binding.availableLines.setFilters(lineInputFilters);

        String ti = ticketViewTime + " s";
        timer_label.setText(ti);
        // With a PIN input time the form is not timed: the label is hidden, and the countdown
        // starts only when the PIN dialog opens.
        if (description.getRequirePin() && description.getPinInputTime() != null && description.getPinInputTime() > 0) {
            timer_label.setVisibility(View.INVISIBLE);
            handler.removeCallbacks(gTicketTimerTask);
        }


        providerView.setText(transportProvider.getName());

        if (typeId != 0) {
            // For provider id 4524 the type label becomes INVISIBLE rather than GONE, so it still
            // takes up its space in the layout.
            if (transportProvider.getId() == 4524) {
                ticketTypeView.setVisibility(View.INVISIBLE);
            } else {
                ticketTypeView.setText(getString(typeId));
                ticketTypeView.setVisibility(View.VISIBLE);
            }


        } else {
            ticketTypeView.setVisibility(View.GONE);
        }

        if (description.getLineInputLabel() == null) {
            mLineNumberContainer.setVisibility(View.GONE);
        } else {
            mLineNumberContainer.setVisibility(View.VISIBLE);
            TextView labelView = mos.findViewById(R.id.line_number_title);

            if (description.getLineNumberDescription() != null && !description.getLineNumberDescription().isEmpty()) {
                ViewGroup.LayoutParams params = labelView.getLayoutParams();
                // The label and its container both grow by 20 px per description character, for
                // example by 200 px for 10 characters. The line input wrapper then gets half of
                // the label's new width.
                params.width += description.getLineNumberDescription().length() * 20;
                labelView.setLayoutParams(params);
                labelView.setText(description.getLineNumberDescription());

                ViewGroup.LayoutParams containerParams = mLineNumberContainer.getLayoutParams();
                containerParams.width += description.getLineNumberDescription().length() * 20;
                mLineNumberContainer.setLayoutParams(containerParams);

                ViewGroup.LayoutParams mTicketsAmountEditTextParams = mTicketsAmountEditText.getLayoutParams();
                mTicketsAmountEditTextParams.width = 100;
                mTicketsAmountEditText.setLayoutParams(mTicketsAmountEditTextParams);


                ViewGroup.LayoutParams availableLinesParams = binding.availableLinesWrapper.getLayoutParams();
                availableLinesParams.width = params.width / 2;
                binding.availableLinesWrapper.setLayoutParams(availableLinesParams);

            } else {
                labelView.setText(description.getLineInputLabel());
            }
        }


        String typeDesc = transportProvider.getName() + " " + description.getDescription();
        // When the description contains this word, the amount input is removed and its header
        // hidden, so the amount stays at 1.
        if (description.getDescription().contains("dwuprzejazdowy")) {
            mTicketsAmountEditText.setVisibility(View.GONE);
            this.mTicketAmountHeader.setVisibility(View.INVISIBLE);
        }
        setProductInfo(typeDesc);



        mTicketsAmountEditText.addTextChangedListener(createTicketsAmountWatcher(priceTitle));


        desc.setText(description.getDescription());

        // Prices are in cents: a price of 350 with an amount of 2 gives 700, which formatCents
        // renders for display.
        int price = description.getPrice() * mTicketsAmount;
        setProductPrice(price);
        String priceStr = MoneyFormat.formatCents(price);
        priceTitle.setText(priceStr);
        if (formParams != null) {
            addParamViews(formParams);
        }

        // The countdown is measured from when the form is shown, not from when the fragment was
        // created.
        synchronized (timerLock) {
            timerStartTime = TimeUtils.estimateTime();
        }

        if (handler != null) {
            handler.removeCallbacks(gTicketTimerTask);
            // Unlike initTicketViews, this check allows a null PIN flag, which counts as no PIN.
            if (description.getRequirePin() == null || !description.getRequirePin()) {
                handler.post(gTicketTimerTask);
            }
        }

        if (ticketTypeView != null) {
            ticketTypeView.requestFocus();
        }

        // For speech, the price has "PLN" replaced by the złoty sign spelling, so readers
        // pronounce the currency.
        priceTitle.setContentDescription(getContext().getResources().getString(R.string.TTS_PRICE_TICKET).concat(priceStr.replaceAll("PLN", "z\u0142")));
        mTicketsAmountEditText.setContentDescription(getContext().getResources().getString(R.string.TTS_QUANTITY_NUMBER) + mTicketsAmountEditText.getText().toString());
        // The content description set above is only a snapshot. The delegate rebuilds the spoken
        // text from the current value each time the node is queried.
        mTicketsAmountEditText.setAccessibilityDelegate(createAmountAccessibilityDelegate());

        desc.setContentDescription(SpeechTextUtils.toSpeechText(desc.getText().toString()));

        binding.availableLines.setContentDescription(getContext().getResources().getString(R.string.TTS_LINE_NUMBER) + binding.availableLines.getText().toString());
        binding.availableLines.setAccessibilityDelegate(createLineAccessibilityDelegate());

        mRootView.findViewById(R.id.main_view).setVisibility(View.VISIBLE);

        // The line spinner and QR icon are set up only after the main view becomes visible.
        setupLineSpinner();
        setupLineQrScan();

        hideProgress();
        return null;
    }

    /**
     * Accessibility text is built at query time from the current amount, so it stays correct after
     * edits.
     */
    private View.AccessibilityDelegate createAmountAccessibilityDelegate() {
        return new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, final AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String s = getContext().getResources().getString(R.string.TTS_QUANTITY_NUMBER) + mTicketsAmountEditText.getText().toString();
                info.setText(s);
            }
        };
    }

    /**
     * Same approach for the line input: the spoken label plus whatever line text is in the field
     * at query time.
     */
    private View.AccessibilityDelegate createLineAccessibilityDelegate() {
        return new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, final AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String s = getContext().getResources().getString(R.string.TTS_LINE_NUMBER) + binding.availableLines.getText().toString();
                info.setText(s);
            }
        };
    }

    /**
     * Keeps mTicketsAmount and the shown price in step with the amount field. Values above the
     * limit are rolled back and explained in a dialog.
     */
    private TextWatcher createTicketsAmountWatcher(TextView priceTitle) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevValue = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows a zero price but keeps the previous mTicketsAmount.
                if (s.toString().length() == 0) {
                    priceTitle.setText(MoneyFormat.formatCents(0));
                    return;
                }
                try {
                    int amount = Integer.parseInt(s.toString());

                    // The maximum comes from the description, or 5 when none is set. For example,
                    // typing 7 after 4 gives 47, which exceeds 5, so "4" is restored.
                    final int maxAmount = description.getMaxSellCount() != null ? description.getMaxSellCount() : 5;

                    if (amount > maxAmount) {
                        String msg = String.format(getString(R.string.public_transport_max_sell_count), maxAmount);
                        // The listener is removed while the text is restored; otherwise setText
                        // would trigger this watcher again with the restored text.
                        mTicketsAmountEditText.removeTextChangedListener(this);
                        mTicketsAmountEditText.setText(prevValue);
                        mTicketsAmountEditText.setSelection(prevValue.length());
                        mTicketsAmountEditText.addTextChangedListener(this);
                        AlertDialogs.showOkTextDialog(requireActivity(), msg);
                    } else {
                        mTicketsAmount = amount;

                        int productPrice = description.getPrice() * mTicketsAmount;

                        setProductPrice(productPrice);
                        priceTitle.setText(MoneyFormat.formatCents(productPrice));
                    }
                } catch (Exception e) {

                    // Text that does not parse as an integer is replaced with "1". The listener is
                    // detached during the reset for the same reason as above.
                    mTicketsAmountEditText.removeTextChangedListener(this);
                    mTicketsAmountEditText.setText("1");
                    mTicketsAmountEditText.setSelection(1);
                    mTicketsAmountEditText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }


    /**
     * Stops the countdown and opens account editing; the flag lets onResume restart the countdown
     * on return.
     */
    private void onUpdateUserDataConfirmed(DialogInterface dialog, int which) {
        handler.removeCallbacks(gTicketTimerTask);
        mRedirectForUpdatingUserData = true;
        getCallback().onFragmentOpened(new UpdateUserDataFragment());
    }

    private void onErrorDialogClosed(DialogInterface dialog, int which) {
        dismissAndNotify();
    }

    /**
     * Confirming the cancel runs the same cancel routine that TicketUtils uses, cancelling the
     * task and closing both dialogs.
     */
    private void onCancelDialogYes(DialogInterface dialog, int which) {
        dialogCancelAction.onStart();
    }

    /**
     * The progress dialog is recreated only if it was closed and the fragment is still shown. The
     * new one has a cancel button and no timeout.
     */
    private void onCancelDialogNo(DialogInterface dialog, int which) {
        if (mProgressDialog != null && !isHidden() && !mProgressDialog.isShowing()) {
            showProgressDialog(true, 0);
        }
        dialog.dismiss();
    }

    /**
     * A correct PIN submits the order with the values collected before the dialog opened; any
     * other result just dismisses the screen.
     */
    private void onPinVerified(String availableLines, Map formParamsValues, boolean success, String pin) {
        if (success) {
            submitTicketOrder(availableLines, formParamsValues);
        } else {
            dismissAndNotify();
        }
    }

    /**
     * The activity is captured before logout so the login screen can still be started, with a flag
     * saying the time ran out. Any exception during logout is ignored.
     */
    private void logoutOnTimeout(DialogInterface dialog, int which) {
        Activity act = getActivity();
        getCallback().showMessage("");
        handler.removeCallbacks(gTicketTimerTask);
        try {
            UserSession.logout(getActivity());
            Intent intent = new Intent(act, LoginActivity.class);
            intent.putExtra("TIME_OUT_OCCURRED", true);
            if (act != null) {
                act.startActivity(intent);
                act.finish();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Non-cancelable yes/no confirmation, kept in mCancelDialog so the order callbacks can dismiss
     * it later.
     */
    private void showCancelDialog(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(R.string.button_no, this::onCancelDialogNo);
        builder.setPositiveButton(R.string.button_yes, this::onCancelDialogYes);
        builder.setMessage(getString(R.string.msg_buying_ticket_cancel));
        builder.setCancelable(false);
        mCancelDialog = builder.create();

        mCancelDialog.show();

    }

    /**
     * OK action of the timeout dialog shown when the countdown reaches zero.
     */
    private final DialogInterface.OnClickListener ok_listener = this::logoutOnTimeout;


    private List getAutoSuggestCity() {
        return autoSuggestCity;
    }


    public static TransportTariff loadTransportTariff(Context context, int providerId) {
        return TariffUpdater.loadCachedTariff(context, providerId);
    }

    /**
     * Called from onCreateOptionsMenu, so mMenuItemBuyTicket is already set. The menu title
     * changes only when REQUIRE_QR_VALIDATE parses as true, ignoring case.
     */
    private void applyMenuTariff() {
        int providerId = mSelectedTicket.getProvider().getId();
        transportTariff = loadTransportTariff(requireContext(), providerId);
        if (transportTariff != null) {
            Map<String, String> additionalProperties = transportTariff.getAdditionalProperties();
            if (additionalProperties != null && additionalProperties.containsKey("REQUIRE_QR_VALIDATE")) {
                String property = additionalProperties.get("REQUIRE_QR_VALIDATE");
                if (Boolean.parseBoolean(property)) {
                    mMenuItemBuyTicket.setTitle(R.string.ldt_buy_ldt_ticket_qr);
                }
            }
        }
    }

    /**
     * Same REQUIRE_QR_VALIDATE check, but it relabels the buy button and stops the countdown,
     * since QR-validated tickets are not timed here.
     */
    private void applyFavoriteTariff() {
        int providerId = mSelectedTicket.getProvider().getId();
        transportTariff = loadTransportTariff(requireContext(), providerId);
        if (transportTariff != null) {
            Map<String, String> additionalProperties = transportTariff.getAdditionalProperties();
            if (additionalProperties != null && additionalProperties.containsKey("REQUIRE_QR_VALIDATE")) {
                String property = additionalProperties.get("REQUIRE_QR_VALIDATE");
                if (Boolean.parseBoolean(property)) {
                    stopTimer = true;
                    mBuyTicketButton.setText(R.string.ldt_buy_ldt_ticket_qr);
                }
            }
        }
    }

    /**
     * A CODE form parameter turns buying into a QR scan, stops the countdown and swaps the button
     * and info texts.
     */
    private void checkTypeCode() {
        hasTypeCode = TicketFormKt.hasFormParam(mSelectedTicket, "CODE");
        if (hasTypeCode) {
            stopTimer = true;
            mBuyTicketButton.setText(R.string.public_transport_buy_qr);
            info.setText(R.string.public_transport_buy_qr_info);
        }
    }

    /**
     * Scans every stored timeout; if several match the provider, the last one wins.
     */
    private void loadProviderLocks() {
        List<ProviderTimeOut> providerTimeOuts = PublicTransportHistoryAccessor.loadProviderTimeOuts(requireContext());
        for (ProviderTimeOut providerTimeOut : providerTimeOuts) {
            if (providerTimeOut.getProviderId() == mSelectedTicket.getProvider().getId()) {
                lockUntil = providerTimeOut.getLockUntil();
                qrLockTime = providerTimeOut.getQrLockTime();
                lockType = providerTimeOut.getLockType();
            }
        }
    }

    /**
     * Computes ticketViewTime. Two timed parameters with 30 s and no value give 20+30+20=70, and
     * an INPUT_TIME of 15 makes 85. With no timed parameters, INPUT_TIME replaces the total,
     * giving 15.
     */
    private void initTicketViews(ViewGroup mos) {

        timer_label = mos.findViewById(R.id.timer_label);
        TextView providerView = mos.findViewById(R.id.ticket_provider);
        TextView ticketTypeView = mos.findViewById(R.id.ticket_type);
        TextView desc = mos.findViewById(R.id.ticket_desc);
        TextView priceTitle = mos.findViewById(R.id.tickets_price);

        final TransportProvider transportProvider = mSelectedTicket.getProvider();
        TicketCategory category = mSelectedTicket.getTicketCategory();
        TransportTariff tariff = loadTransportTariff(requireContext(), transportProvider.getId());

        description = findDescription(category, mSelectedTicket.getTransportDescId());


        TicketFormParam[] formParams = description.getFormParams();
        int formsAmount = 0;

        if (formParams != null) {

            for (final TicketFormParam formParam : formParams) {
                // Lastname parameters add no time and are not counted, so they never stop
                // INPUT_TIME from replacing the total.
                if (!formParam.getType().equalsIgnoreCase("lastname")) {
                    ticketViewTime += formParam.getInputTimeSeconds() != null ? formParam.getInputTimeSeconds() : 20;
                    formsAmount += 1;
                }
            }
        }

        if (tariff != null && tariff.getAdditionalProperties() != null && tariff.getAdditionalProperties().containsKey("INPUT_TIME")) {
            if (formsAmount > 0) {
                ticketViewTime += Integer.parseInt(tariff.getAdditionalProperties().get("INPUT_TIME"));
            } else {
                ticketViewTime = Integer.parseInt(tariff.getAdditionalProperties().get("INPUT_TIME"));
            }
        }

        // A PIN with a positive input time overrides everything computed above.
        if (description.getRequirePin() && description.getPinInputTime() > 0) {
            ticketViewTime = description.getPinInputTime();
        }

        String type = description.getType();
        final TicketFormParam[] tickFormParams = formParams;
        // The view work is posted to the UI thread with the values gathered here.
        ActivityUiKt.postToUiThread(getActivity(), () -> populateTicketView(type, providerView, transportProvider, ticketTypeView, mos, priceTitle, desc, tickFormParams));
    }

    /**
     * Builds one row per form parameter in mParamsContainer. Rows are skipped when there is no
     * inflater or when the type contains CODE, because the code comes from the QR scan.
     */
    private void addParamViews(TicketFormParam[] formParams) {
        mParamsContainer.setVisibility(View.VISIBLE);

        for (TicketFormParam formParam : formParams) {
            if (mInflater == null) {
                continue;
            }
            if (formParam.getType().contains("CODE")) {
                continue;
            }
            if (formParam.getType().contains("CITY")) {
                View item = mInflater.inflate(R.layout.item_ticket_param_input_auto_suggest, mParamsContainer, false);
                TextView paramName = item.findViewById(R.id.param_name);
                AutoSuggestTextView paramInput = item.findViewById(R.id.param_input);
                paramInput.setCityProvider(() -> getAutoSuggestCity());
                autoSuggestCity.add(paramInput);


                // City options come from the parameter value split on semicolons, so "A;B" gives
                // two entries, ordered by sortNumericStrings.
                ArrayAdapter adapter = new TicketSpinnerAdapter(requireContext(), android.R.layout.simple_spinner_item,
                        TransportTicketUtils.sortNumericStrings(formParam.getValue().split(";")));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                paramInput.setAdapter(adapter);

                paramName.setText(formParam.getName());
                mParamsContainer.addView(item);
            } else {
                View item = mInflater.inflate(R.layout.item_ticket_param_input, mParamsContainer, false);
                TextView paramName = item.findViewById(R.id.param_name);
                paramName.setText(formParam.getName());

                EditText paramInput = item.findViewById(R.id.param_input);
                // ID and lastname rows disable the amount field and keep references to their
                // inputs, which fillUserData fills from the account.
                if (formParam.getType().contains("ADD_CHK_ID")) {
                    mTicketsAmountEditText.setEnabled(false);
                    mUserIdText = paramInput;
                } else if (formParam.getType().contains("LASTNAME")) {
                    mTicketsAmountEditText.setEnabled(false);
                    mUserDataText = paramInput;
                } else if (formParam.getType().contains("VALIDFROM_MONTH")) {
                    mTicketFromDataInput = paramInput;
                    // Without a picked date, the month variant defaults to the first day of the
                    // current month on the estimated clock; the plain variant defaults to today.
                    Calendar calendar = validFromDate != null ? validFromDate : Calendar.getInstance();
                    if (validFromDate == null) {
                        calendar.setTime(new Date(TimeUtils.estimateTime()));
                        calendar.set(Calendar.DATE, 1);
                    }
                    setDateText(paramInput, calendar);
                    ImageView inputImage = item.findViewById(R.id.calendar_img);
                    inputImage.setVisibility(View.VISIBLE);
                    inputImage.setOnClickListener(createValidFromMonthClickListener(formParam));
                } else if (formParam.getType().contains("VALIDFROM")) {
                    mTicketFromDataInput = paramInput;
                    Calendar calendar = validFromDate != null ? validFromDate : Calendar.getInstance();
                    if (validFromDate == null) {
                        calendar.setTime(new Date(TimeUtils.estimateTime()));
                    }
                    setDateText(paramInput, calendar);
                    ImageView inputImage = item.findViewById(R.id.calendar_img);
                    inputImage.setVisibility(View.VISIBLE);
                    inputImage.setOnClickListener(createValidFromClickListener(formParam));
                } else if (formParam.getType().equalsIgnoreCase("text")) {
                    paramInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (formParam.getType().equalsIgnoreCase("numeric")) {
                    paramInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                mParamsContainer.addView(item);
            }
        }

        // Account data is loaded only when an ID or lastname row exists, and its progress dialog
        // is dismissed in fillUserData.
        if (mUserDataText != null || mUserIdText != null) {
            userDataDialog = RetryingRequestTask.createDefaultProgressDialog(getActivity());
            loadAccountData(fillUserData(mUserDataText, mUserIdText));
        }
    }

    private View.OnClickListener createValidFromClickListener(TicketFormParam formParam) {
        return v -> openDatePicker(formParam, v);
    }

    private View.OnClickListener createValidFromMonthClickListener(TicketFormParam formParam) {
        return v -> openDateWithoutDayPicker(formParam, v);
    }

    /**
     * Incomplete account data, meaning a missing first name, last name or additional ID, leads to
     * the update-data dialog. Complete data fills and locks the matching inputs. No cached account
     * at all shows a toast.
     */
    private AccountCallback fillUserData(EditText userDataText, EditText userIdText) {
        return account -> {
            if (userDataDialog != null && userDataDialog.isShowing()) {
                userDataDialog.dismiss();
            }
            // The callback's argument is not read; the check uses mAccountData, so after a failed
            // reload an earlier cached account is still used.
            if (mAccountData != null &&
                    (mAccountData.getFirstname() == null || mAccountData.getAdditionalChkId() == null || mAccountData.getAdditionalChkId().isEmpty()
                            || mAccountData.getLastname() == null || mAccountData.getFirstname().equals("") || mAccountData.getLastname().equals(""))) {
                AlertDialogs.showMessageResDialog(getActivity(), R.string.msg_no_user_data, (dialog, which) -> {
                    onUpdateUserDataConfirmed(dialog, which);
                });
                return;
            }

            if (mAccountData != null) {
                String firstName = mAccountData.getFirstname();
                String lastName = mAccountData.getLastname();
                String idNumber = mAccountData.getAdditionalChkId();

                if (userDataText != null && firstName != null && lastName != null) {
                    userDataText.setText(firstName + " " + lastName);
                    userDataText.setEnabled(false);
                }

                if (userIdText != null && idNumber != null && !idNumber.isEmpty()) {
                    userIdText.setText(idNumber);
                    userIdText.setEnabled(false);
                }
            } else {
                DialogUtils.showToast(getActivity(), R.string.msg_no_user_data_2);
            }

        };
    }

    /**
     * Formats as two-digit day, two-digit month and four-digit year separated by dots. The field
     * is disabled so only the picker changes it.
     */
    private void setDateText(EditText input, Calendar date) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        String dateStr = format.format(date.getTime());
        dateStr = dateStr.replaceAll(" ", "");
        input.setText(dateStr);
        input.setEnabled(false);
    }

    /**
     * Only a fixed list of lines gets a dropdown. The step is also skipped when the fragment has
     * no context.
     */
    private void setupLineSpinner() {
        if (description.getAvailableLines() == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }


        ArrayAdapter adapter = new TicketSpinnerAdapter(context, android.R.layout.simple_spinner_item,
                TransportTicketUtils.sortNumericStrings(description.getAvailableLines()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.availableLines.setAdapter(adapter);
    }

    private void setupLineQrScan() {
        if (transportTariff.getLineNumberQrScan()) {
            binding.availableLinesIcon.setVisibility(View.VISIBLE);
            binding.availableLinesIcon.setOnClickListener(this::onLineScanClick);
        } else {
            binding.availableLinesIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search by id; null when the category has no description with that id.
     */
    private TransportTicketDescription findDescription(TicketCategory category, int transportDescId) {
        for (final TransportTicketDescription description : category.getTransportTicketDescriptions()) {
            if (description.getId() == transportDescId) {
                return description;
            }
        }
        return null;
    }


    /**
     * Replaces any current progress dialog, unless a cancelled task is stored. With a button, it
     * can be dismissed, and the button opens the cancel confirmation. A positive timeout schedules
     * cancelMobileOperation, which recreates the dialog with that button.
     */
    private void showProgressDialog(boolean showButton, long timeout) {
        if (mobileOperationCancelled == null || !mobileOperationCancelled.isCancelled()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(getString(R.string.please_wait));
            mProgressDialog.setMessage(getString(R.string.ldt_fetchOrderTicketMessage));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);

            if (showButton) {
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(true);
                mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), this::showCancelDialog);
            }
            mProgressDialog.show();

            if (timeout > 0) {
                handlerCancelMobileOperation.postDelayed(runnableCancelMobileOperation, timeout);
            }
        }
    }

    /**
     * Saves the entered additional ID to the account and continues to purchase on success. On
     * failure nothing happens, so the buy controls stay disabled.
     */
    private void updateUserIdData() {
        UpdateAccountDataRequest request = new UpdateAccountDataRequest();
        request.setAdditionalCheck(true);
        request.setAdditionalChkId(mUserIdText.getText().toString());
        DataSyncManager.sendRequest(Object.class, getActivity(), request, R.string.faud_updatign_data, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                startPurchase();
            }

            @Override
            public void onFailure(Exception ex) {
            }
        });
    }

    /**
     * After the order timeout, the progress dialog is shown again, now with a cancel button and no
     * further timeout.
     */
    private void cancelMobileOperation() {
        showProgressDialog(true, 0);
    }

    /**
     * The amount must pass the non-empty, amount and length checks in that order, and the first
     * failure marks the field. The line field and every parameter input must then be non-empty
     * when their containers are visible.
     */
    private boolean validateInputs() {
        NonEmptyValidator nonEmptyValidator = new NonEmptyValidator();
        List<Validator> validators = new ArrayList<>();
        validators.add(nonEmptyValidator);
        validators.add(new AmountValidator());
        validators.add(new LengthValidator(1));
        for (Validator validator : validators) {
            try {
                String val = mTicketsAmountEditText.getText().toString();
                validator.validate(getActivity(), val);
            } catch (ValidationException ex) {
                mTicketsAmountEditText.setError(ex.getMessage());
                return false;
            }
        }

        if (mLineNumberContainer.getVisibility() == View.VISIBLE && binding.availableLinesWrapper.getVisibility() == View.VISIBLE) {
            try {
                String val = binding.availableLines.getText().toString();
                nonEmptyValidator.validate(getActivity(), val);
            } catch (ValidationException ex) {
                binding.availableLines.setError(ex.getMessage());
                return false;
            }
        }

        if (mParamsContainer.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < mParamsContainer.getChildCount(); i++) {
                View inputView = mParamsContainer.getChildAt(i);
                EditText input = inputView.findViewById(R.id.param_input);
                try {
                    String val = input.getText().toString();
                    nonEmptyValidator.validate(getActivity(), val);
                } catch (ValidationException ex) {
                    input.setError(ex.getMessage());
                    return false;
                }
            }
        }
        return true;
    }

    private MenuItem.OnMenuItemClickListener onBuyTicketMenuClick = item -> {
        startBuyTicket();
        return true;
    };

    private void onBuyTicketClick(View v) {
        startBuyTicket();
    }

    private void onLineScanClick(View v) {
        startLineScanner();
    }

    private void onNavigationClick(View v) {
        dismissAndNotify();
    }

    private void onToolbarBackClick(View v) {
        dismissAndNotify();
    }

    /**
     * Takes the scanned text and removes every "KMK_" occurrence, so "KMK_52" becomes "52" in the
     * line field.
     */
    private void onScanResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            String lineNumber = result.getData().getStringExtra("SCAN_RESULT");
            if (lineNumber != null) {
                lineNumber = lineNumber.replace("KMK_", "");
            }
            binding.availableLines.setText(lineNumber);
        }
    }

    /**
     * Both buy controls are disabled first to block repeated taps. CODE tickets open the QR
     * scanner with the tariff's timing extras, and the result returns through onActivityResult.
     */
    private void startBuyTicket() {
        mMenuItemBuyTicket.setEnabled(false);
        mBuyTicketButton.setEnabled(false);

        if (hasTypeCode) {

            Long startTimestamp = System.currentTimeMillis();

            IntentIntegrator launcher = new IntentIntegrator(requireActivity());
            launcher.setCaptureActivity(ScannerActivity.class);
            launcher.setOrientationLocked(true);
            launcher.setPrompt("");
            launcher.addExtra("qrStartTimestamp", startTimestamp);
            launcher.addExtra("QR_VALIDATE_TIME", transportTariff.getQrValidateTime());
            launcher.addExtra("QR_VALIDATE_LOCK_TIME", transportTariff.getQrValidateLockTime());
            launcher.addExtra("PROVIDER_ID", mSelectedTicket.getProvider().getId());
            launcher.initiateScan();
        } else {
            if (mAccountData == null) {
                startPurchase();
            } else {
                String userIdToCheckString = mAccountData.getAdditionalChkId();
                // When an ID row exists and the cached account's ID is empty, the typed ID is
                // saved before the purchase starts.
                if (mUserIdText != null && userIdToCheckString != null && userIdToCheckString.isEmpty()) {
                    updateUserIdData();
                } else {
                    startPurchase();
                }
            }
        }
    }

    /**
     * Passes the form time and countdown start so the scanner can work with the remaining input
     * time; the result arrives in onScanResult.
     */
    private void startLineScanner() {

        IntentIntegrator launcher = new IntentIntegrator(requireActivity());
        launcher.setCaptureActivity(KrakowScannerActivity.class);
        launcher.setOrientationLocked(true);
        launcher.setPrompt("");
        launcher.addExtra("inputTimeInSec", ticketViewTime);
        launcher.addExtra("startTime", timerStartTime);
        inputFieldScanner.launch(launcher.createScanIntent());
    }


    /**
     * Stops the countdown and clears the progress indicator, then asks the host, through the
     * callback, to show an empty message.
     */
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

    /**
     * Failed validation re-enables the buy controls. A submission already in progress is ignored.
     * A PIN is asked for when the description requires one or the stored PIN type is
     * STATE_PROVIDER or STATE_APP_PROVIDER.
     */
    @Override
    protected void onPurchaseConfirmed() {
        if (!validateInputs()) {
            mMenuItemBuyTicket.setEnabled(true);
            mBuyTicketButton.setEnabled(true);
            isBuyTicket = false;
            return;
        }
        if (isBuyTicket) {
            return;
        }
        isBuyTicket = true;
        hideKeyboard();
        handler.removeCallbacks(gTicketTimerTask);
        String availableLines = binding.availableLines.getText().toString();
        final Map<String, String> formParamsValues = collectFormParams();

        PreferenceStore preferences = new EncryptedPreferenceStore(getActivity());
        boolean pin_required = (description.getRequirePin() != null && description.getRequirePin())
                || preferences.getString(PreferenceStore.pinCodeTypeKey, "").equals("STATE_PROVIDER")
                || preferences.getString(PreferenceStore.pinCodeTypeKey, "").equals("STATE_APP_PROVIDER");

        if (pin_required) {
            pinDialog = PinDialogs.createPinValidationDialog(getContext(), (result, pin) ->
                    onPinVerified(availableLines, formParamsValues, result, pin), false);
            pinDialog.show();

            // While the PIN dialog is open, the countdown restarts from zero, and the runnable
            // shows it in the dialog title.
            synchronized (timerLock) {
                timerStartTime = TimeUtils.estimateTime();
            }
            handler.post(gTicketTimerTask);
        } else {
            submitTicketOrder(availableLines, formParamsValues);
        }
    }

    /**
     * Values are keyed by the displayed parameter name, so two rows with the same name keep only
     * the later value. The scanned code is added under the CODE parameter's name.
     */
    private Map<String, String> collectFormParams() {
        Map<String, String> formParamsValues = new HashMap();
        for (int i = 0; i < mParamsContainer.getChildCount(); i++) {
            TextView paramNameView = mParamsContainer.getChildAt(i).findViewById(R.id.param_name);
            TextView paramInputView = mParamsContainer.getChildAt(i).findViewById(R.id.param_input);
            formParamsValues.put(paramNameView.getText().toString(), paramInputView.getText().toString());
        }
        if (hasTypeCode) {
            String paramName = TicketFormKt.getFormParamName(mSelectedTicket, "CODE");
            formParamsValues.put(paramName, code);
        }
        return formParamsValues;
    }

    /**
     * Clears any stored cancelled task so the progress dialog is not suppressed. The dialog starts
     * non-cancelable and gains a cancel button after 10 seconds.
     */
    private void submitTicketOrder(String availableLines, Map<String, String> formParamsValues) {
        mobileOperationCancelled = null;
        showProgressDialog(false, TimeUnit.SECONDS.toMillis(10));
        handler.removeCallbacks(gTicketTimerTask);
        SecurePaymentAuth.paymentStarted = false;
        TicketUtils.buyTicket(getActivity(), mSelectedTicket, availableLines, mTicketsAmount, formParamsValues, mSelectedTicket.getTransportDescId(),
                mSelectedTicket.getTicketCategory().getName(), newPublicTransportTicketAssistant, dialogCancelAction);
    }

    /**
     * Runs on resume after a redirect to account data, giving the user a full countdown again.
     */
    private void restartTimerIfRedirected() {
        if (mRedirectForUpdatingUserData) {
            synchronized (timerLock) {
                timerStartTime = TimeUtils.estimateTime();
            }
            mRedirectForUpdatingUserData = false;
            handler.removeCallbacks(gTicketTimerTask);
            handler.post(gTicketTimerTask);
        }
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationContentDescription(R.string.TTS_BACK_BUTTON);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        setupBackArrow(toolbar);
    }

    /**
     * The buy button is bound before the null check, so it has a listener even when the no-ticket
     * dialog closes the screen.
     */
    protected void initContent() {
        bindBuyButton();
        if (mSelectedTicket == null) {
            hideProgress();
            DialogUtils.showNoTicketDialog(getActivity());
            dismissAndNotify();
            return;
        }

        if (mToolbar != null) {
            mToolbar.setTitle(mSelectedTicket.getProvider().getName());
            mToolbar.setSubtitle(mSelectedTicket.getTicketCategory().getName());
        }
        initTicketViews(mRootView);
    }

    /**
     * Request 9990 with result 2 or 3 cancels the card CVV step. Results 558, 556 and 557
     * re-enable buying, open the main screen, or buy with the returned code. A ZXing result, which
     * parseActivityResult returns only for its own request code, also supplies the code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9990) {
            if (resultCode == 2) {
                TicketUtils.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
            } else if (resultCode == 3) {
                TicketUtils.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
            }
        } else if (resultCode == 558) {
            mMenuItemBuyTicket.setEnabled(true);
            mBuyTicketButton.setEnabled(true);

        } else if (resultCode == 556) {
            getCallback().showMessage("");
            getCallback().onFragmentOpened(new PublicTransportMainFragment());

        } else if (resultCode == 557) {
            if (data != null) {
                code = data.getStringExtra("code");
                startPurchase();
            }
        }

        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                code = scanResult.getContents();
                startPurchase();
            }
        }

    }

    /**
     * The progress indicator stays up until populateTicketView hides it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress();
    }

    /**
     * Shows only the buy-ticket menu group; the menu item must be stored before applyMenuTariff
     * changes its title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_public_transport, false);
        menu.findItem(R.id.action_change_sorting).setVisible(false);

        menu.setGroupVisible(R.id.group_buy_ticket, true);
        mMenuItemBuyTicket = menu.findItem(R.id.buy_ticket);
        mMenuItemBuyTicket.setOnMenuItemClickListener(onBuyTicketMenuClick);
        applyMenuTariff();
    }

    /**
     * Views are bound before readArguments because the tariff and CODE checks change the button
     * and info text. Provider locks load after initContent so the lock dialog can use the selected
     * ticket.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);


        this.binding = FragmentPublicTransportTicketBinding.inflate(inflater);
        mInflater = inflater;
        mRootView = binding.getRoot();

        mBuyTicketButton = mRootView.findViewById(R.id.buy_ticket_button);
        info = mRootView.findViewById(R.id.info);
        mLineNumberContainer = mRootView.findViewById(R.id.line_number_container);
        mTicketsAmountEditText = mRootView.findViewById(R.id.tickets_amount);
        mTicketAmountHeader = mRootView.findViewById(R.id.tickets_amount_header);
        mParamsContainer = mRootView.findViewById(R.id.params_container);


        readArguments();
        initContent();
        loadProviderLocks();
        showLockDialog();

        return mRootView;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    /**
     * Requests a close on the next resume unless the timer was stopped, as it is for QR and CODE
     * tickets.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (stopTimer) {
            return;
        }
        mCloseAfterResumeRequest = true;
    }

    /**
     * Keeps the menu so onResume can set group visibility again.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mMenu = menu;
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_public_transport, false);

        menu.findItem(R.id.action_change_sorting).setVisible(false);
    }

    /**
     * Reapplies a date picked in the date fragment and names set in account editing, since both
     * come back through static fields.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mToolbar != null && mSelectedTicket != null) {
            mToolbar.setNavigationOnClickListener(this::onToolbarBackClick);

            mToolbar.setTitle(mSelectedTicket.getProvider().getName());
            mToolbar.setSubtitle(mSelectedTicket.getTicketCategory().getName());
            setupBackArrow(mToolbar);
        }

        closeAfterResume();
        restartTimerIfRedirected();

        if (validFromDate != null && mTicketFromDataInput != null) {
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String dateStr = format.format(validFromDate.getTime());
            dateStr = dateStr.replaceAll(" ", "");
            mTicketFromDataInput.setText(dateStr);
        }
        if (mUserDataText != null && userFirstName != null && userLastName != null) {
            if (!userFirstName.equals("") && !userLastName.equals("")) {
                mUserDataText.setText(userFirstName + " " + userLastName);
            }
        }

        if (mMenu != null) {
            mMenu.findItem(R.id.action_refresh).setVisible(false);
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, true);
            mMenu.setGroupVisible(R.id.group_public_transport, false);
        }
    }

    /**
     * Shows a lock notice while lockUntil is ahead of the current time. Lock types 1 and 2 pick
     * the message; any other type leaves it empty. The negative button dismisses the screen, and
     * the positive one does nothing.
     */
    private void showLockDialog() {
        long time = lockUntil - System.currentTimeMillis();

        if (time > 0) {
            String message = "";
            if (lockType == 1) {
                message = getResources().getString(R.string.msg_buying_ticket_time_elapsed_content_qr_lock_new);
            } else if (lockType == 2) {
                message = getResources().getString(R.string.msg_buying_ticket_time_elapsed_content_lock_new);
            }
            message = String.format(message, qrLockTime);

            AlertDialogs.showFlexibleDialog(getActivity(), false, "", message, R.string.button_yes, R.string.button_no,
                    (dialog, which) -> {
                    }, (dialog, which) -> onErrorDialogClosed(dialog, which));
        }
    }


}
