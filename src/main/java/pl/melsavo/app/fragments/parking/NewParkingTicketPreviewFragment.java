/*
 * Shows a preview of a parking ticket built from a favorite ticket passed in the arguments,
 * fetches its price and lets the user buy it. onCreateView reads the favorite. showFavoriteTicket
 * then derives the duration, sets up the optional city card field and requests the price, which
 * fillTicketDetails and fillTicketViews put on screen. A purchase goes from onPurchaseConfirmed to
 * ParkingTicketActions, which reports back through newParkingTicketAssistant: an order response
 * leads to fetching the ticket, and a loaded ticket is confirmed before the active ticket screen
 * opens. The handler timer, the progress dialog and dialogCancelAction share state so a slow
 * purchase can be cancelled and the buy controls re-enabled.
 */
package pl.melsavo.app.fragments.parking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus;
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService;

import dialogs.DialogUtils;
import app.callback.BooleanCallback;
import app.callback.ContextCallback;
import app.callback.ResultCallback;
import app.callback.TaskCallback;
import device.DeviceIdentity;
import app.dialogs.AlertDialogs;
import app.dialogs.LicensePlateDialogs;
import app.callback2.BuyTicketCallback;
import notification.scheduling.NotificationScheduler;
import app.parking.ParkingTariffLoader;
import app.parking.ParkingTicketActions;
import app.actions.PayUPayments;
import app.actions.SecurePaymentAuth;
import plates.LicensePlatePicker;
import parking.FetchCityCard;
import parking.GetParkingTicketPrice;
import kotlin.Unit;
import app.support.MoneyFormat;
import app.support.TimeUtils;
import sync.DataSyncManager;
import sync.ElapsedTimeCalculator;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.BlikException;
import pl.melsavo.app.exceptions.ParkingBeginException;
import pl.melsavo.app.exceptions.TariffOutdatedException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket;
import pl.melsavo.app.model.pojo.parking.NumberCardResponse;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingTariff;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.notification.data.parking.NotificationEnd;
import pl.melsavo.app.notification.data.parking.NotificationStart;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.DialogTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.ServerInfoUpdateTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

public class NewParkingTicketPreviewFragment extends MelsavoBaseFragment {


    /**
     * Posts runnableCancelMobileOperation after the purchase wait. onError, onTicketLoaded and
     * dialogCancelAction remove it so the cancel option does not appear after the purchase has
     * ended.
     */
    private final Handler handlerCancelMobileOperation = new Handler();
    private FavoriteParkingTicket mFavoriteParkingTicket = null;
    private MenuItem mMenuItemByuTicket = null;
    private Button mBuyTicketButton;
    private String mActiveLicensePlateNumber;
    /**
     * Order number from the last order response. It is passed to confirmParkingTicket and cleared
     * when the user cancels.
     */
    private String ticketOrderNumber;
    /**
     * Task handed over through dialogCancelAction.onTask. It is cancelled on user cancel, and once
     * cancelled it stops showProgressDialog from reopening the dialog.
     */
    private DialogTask mobileOperationCancelled;
    private ParkingTicket mActiveParkingTicket = null;
    private AlertDialog mCancelDialog;
    /**
     * Start of the order wait. It is taken on the first getElapsedSinceOrder call while still zero
     * and kept for later calls.
     */
    private long startFetchResponseByOrderTime = 0;
    /**
     * Ticket length in minutes. It is set in showFavoriteTicket and sent with both the price
     * request and the purchase.
     */
    private int mTicketDuration;
    /**
     * Public and static, so the last fee written by fillTicketDetails can be read through the
     * class without a fragment instance.
     */
    public static int tariffFee;
    /**
     * City card input. It stays null unless the subarea needs a card; when set, its text goes with
     * the price and purchase requests.
     */
    private TextView cityCard;

    private final View.OnClickListener buyTicketListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shows the existing progress dialog if it is not already visible, and disables the
            // button before the purchase starts. dialogCancelAction and onError turn the button
            // back on.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            getBuyTicketButton().setEnabled(false);
            startPurchase();
        }
    };

    /**
     * Fires after the wait set in onPurchaseConfirmed and reopens the progress dialog with a
     * Cancel button.
     */
    private final Runnable runnableCancelMobileOperation = new Runnable() {

        @Override
        public void run() {
            NewParkingTicketPreviewFragment.this.onCancelTimeout();
        }
    };

    /**
     * Undoes a purchase in progress: forgets the order number, cancels the stored task, closes
     * both dialogs, drops the pending timeout and re-enables both buy controls. onTask stores the
     * task so onStart can cancel it.
     */
    private final TaskCallback dialogCancelAction = new TaskCallback() {
        @Override
        public void onStart() {
            ticketOrderNumber = null;
            if (getMobileOperationCancelled() != null) {
                getMobileOperationCancelled().cancel(true);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (getCancelDialog() != null) {
                getCancelDialog().dismiss();
            }
            if (getHandlerCancelMobileOperation() != null) {
                getHandlerCancelMobileOperation().removeCallbacks(runnableCancelMobileOperation);
            }
            getMenuItemBuyTicket().setEnabled(true);
            getBuyTicketButton().setEnabled(true);
        }

        @Override
        public void onTask(DialogTask task) {
            setMobileOperationCancelled(task);
        }
    };

    /**
     * Needs the favorite read by loadFavoriteArguments. Without one the preview closes and an
     * error dialog is shown instead of the ticket.
     */
    protected void loadFavoriteTicket() {
        if (getActivity() == null) {
            return;
        }
        if (mFavoriteParkingTicket == null) {
            dismissAndNotify();
            DialogUtils.showErrorDialog(getActivity());
            return;
        }
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            mToolbar.setTitle(R.string.go_back);
            mToolbar.setSubtitle("");
        }
        showFavoriteTicket(mRootView);
    }

    @Override
    public void dismissAndNotify() {
        // Common exit for the cancel, error, empty-result and navigation paths: hides progress,
        // clears the callback message and runs the fallback provider.
        hideProgress();
        getCallback().showMessage("");
        ParkingHistoryUtils.fallbackProvider.run();
    }

    @Override
    protected void startPurchase() {
        // The menu entry is disabled before the base class runs the purchase flow.
        // dialogCancelAction and onError re-enable it.
        mMenuItemByuTicket.setEnabled(false);
        super.startPurchase();
    }


    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar mToolbar, MelsavoSubBar melsavoSubBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.go_back);
        mToolbar.setSubtitle("");
        mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        this.mToolbar = mToolbar;
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);
        setupBackArrow(mToolbar);
    }

    @Override
    public void onDialogResult(int result) {
        // Result 0 closes the preview; any other result keeps it open.
        if (result == 0) {
            dismissAndNotify();
        }
    }

    @Override
    protected void onPurchaseConfirmed() {
        // Clears the stored task first so an earlier cancelled task cannot block
        // showProgressDialog. It then shows a non-cancelable dialog and starts the 10 second timer
        // that later offers cancelling.
        setMobileOperationCancelled(null);
        showProgressDialog(false, TimeUnit.SECONDS.toMillis(10));
        // The cached tariff is looked up by the favorite's parking area id, and its id is sent
        // with the purchase.
        ParkingTariff parkingTariff = this.getParkingTariff(mFavoriteParkingTicket.getParkingAreaListElement().getId());
        ParkingTariffSubarea parkingTariffSubArea = mFavoriteParkingTicket.getParkingTariffSubArea();

        // Resets the static PayU and secure-auth flags before each new purchase request.
        PayUPayments.paymentInProgress=false;
        SecurePaymentAuth.paymentStarted=false;
        ParkingTicketActions.buyParkingTicket(getActivity(), parkingTariff.getId(), parkingTariffSubArea.getId(), mTicketDuration,
                mActiveLicensePlateNumber, cityCard == null ? null : cityCard.getText().toString(),
                newParkingTicketAssistant, dialogCancelAction);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9990 with result 2 or 3 cancels CVV validation and closes the preview.
        // Request code 501 cancels CVV validation whenever the web payment status is not SUCCESS,
        // but leaves the preview open.
        if (requestCode == 9990) {
            if (resultCode == 2) {
                ParkingTicketActions.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
                dismissAndNotify();
            } else if (resultCode == 3) {
                ParkingTicketActions.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
                dismissAndNotify();
            }
        }
        if(requestCode == 501){
            if(WebPaymentService.extractPaymentResult(data).getWebPaymentStatus() != WebPaymentStatus.SUCCESS){
                ParkingTicketActions.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Progress stays visible until fillTicketViews or an error or exit path hides it.
        showProgress();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_buy_ticket, true);
        // The item is kept in mMenuItemByuTicket so the purchase code can disable and re-enable
        // it.
        mMenuItemByuTicket = menu.findItem(R.id.buy_ticket);
        mMenuItemByuTicket.setEnabled(true);
        mMenuItemByuTicket.setTitle(R.string.npt_start_ticket);
        menu.findItem(R.id.buy_ticket).setOnMenuItemClickListener(this::onBuyTicketMenuClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Calls must run in this order: the buttons are wired first, the favorite is read from the
        // arguments, then the ticket is loaded.
        setHasOptionsMenu(true);

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_parking_ticket, container, false);

        mBuyTicketButton = (Button) mRootView.findViewById(R.id.npt_start_ticket);
        mBuyTicketButton.setOnClickListener(this.buyTicketListener);

        setupCityCardButton();

        PlateLetterHelper.setPlateLetter(mRootView);

        // Must run before loadFavoriteTicket, which closes the preview if no favorite was read.
        loadFavoriteArguments();

        this.loadFavoriteTicket();

        return mRootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the favorite and parking groups again every time the menu is prepared.
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
    }

    @Override
    public void onResume() {
        // Reapplies the menu groups and the back navigation each time the fragment resumes. The
        // toolbar is looked up on the activity, so its settings are restored here.
        super.onResume();
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, true);
        }
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            mToolbar.setTitle(R.string.go_back);
            mToolbar.setSubtitle("");
            mToolbar.setNavigationOnClickListener(this::onBackClick);

            setupBackArrow(mToolbar);
        }
    }

    /**
     * Receives purchase results from ParkingTicketActions. onOrderBought leads to fetching the
     * ticket by order, onTicketLoaded leads to confirming it, and onError resets the purchase UI.
     */
    BuyTicketCallback newParkingTicketAssistant = new BuyTicketCallback() {

        @Override
        public void onError(Exception exception) {
            // Same cleanup as a user cancel, except the order number and stored task are left as
            // they are.
            if (getHandlerCancelMobileOperation() != null) {
                getHandlerCancelMobileOperation().removeCallbacks(runnableCancelMobileOperation);
            }
            if (getCancelDialog() != null) {
                getCancelDialog().dismiss();
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            {
                getMenuItemBuyTicket().setEnabled(true);
                getBuyTicketButton().setEnabled(true);
            }
            // Tariff and start errors refresh server info and dismiss through the callback. BLIK
            // errors set blikInactive when the code is 409 and show the server message.
            // UnknownException shows nothing more, and any other error shows a failed purchase
            // result.
            if (exception instanceof TariffOutdatedException
                    || exception instanceof ParkingBeginException) {
                new ServerInfoUpdateTask(getActivity()).execute();
                getCallback().onDialogDismissed();
            } else if (exception instanceof BlikException) {
                synchronized (MainApplicationFragment.blikInactive) {
                    MainApplicationFragment.blikInactive = 409 == ((BlikException) exception)
                            .getExceptionCode();
                }
                AlertDialogs.showHtmlMessageDialog(getActivity(), exception.getMessage(),
                        this::onBlikDialogClosed);
            } else if (!(exception instanceof UnknownException)) {
                DialogUtils.showPurchaseResult(getActivity(), false, null);
            }
        }

        @Override
        public void onTicketLoaded(ParkingTicket parkingTicket) {
            // Stops the cancel timer and closes the dialogs, then swaps to the progress view while
            // the ticket is confirmed. A null ticket only hides progress.
            if (getHandlerCancelMobileOperation() != null) {
                getHandlerCancelMobileOperation().removeCallbacks(runnableCancelMobileOperation);
            }
            if (getCancelDialog() != null) {
                getCancelDialog().dismiss();
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            showProgress();
            mActiveParkingTicket = parkingTicket;

            if (mActiveParkingTicket != null) {
                concludeTicket();
            } else {
                hideProgress();
            }
        }

        @Override
        public void onOrderBought(BuyTicketOrderResponse orderBought) {
            processOrderResponse(orderBought);
        }

        // Closing the BLIK message dialog dismisses through the callback.
        private void onBlikDialogClosed(DialogInterface dialog2, int which) {
            getCallback().onDialogDismissed();
        }
    };

    private void scheduleNotifications(ParkingTicket ticket) {
        // The global NotificationScheduler.enabled flag forces notifications on for the ticket. If
        // the ticket still has them off, nothing is scheduled.
        if (NotificationScheduler.enabled) {
            ticket.setNotification(true);
        }
        if (ticket.isNotification()) {
            FragmentActivity activity = this.getActivity();
            // Creating and scheduling needs a context, so a detached fragment skips it.
            if (activity == null) {
                return;
            }
            // create notification and schedule them.
            NotificationStart startNotification = NotificationScheduler.createParkingStartNotification(
                    activity, ticket);
            NotificationEnd endBeforeNotification = NotificationScheduler.createParkingEndBeforeNotification(
                    activity, ticket);
            NotificationEnd endNotification = NotificationScheduler.createParkingEndNotification(
                    activity, ticket);

            // Notification scheduling
            NotificationScheduler.scheduleNotification(activity, startNotification);
            // Three notifications are scheduled: start, before the end, and end.
            NotificationScheduler.scheduleNotification(activity, endBeforeNotification);
            NotificationScheduler.scheduleNotification(activity, endNotification);
        }
    }

    private void concludeTicket() {
        // On a result the flag is saved and the purchase result shown, and only when that dialog
        // finishes does finishConclusion open the active ticket and schedule notifications. On
        // error the ticket is marked not concluded and opened without notifications.
        BooleanCallback confirmParkingTicketCallback = new BooleanCallback() {

            @Override
            public void onResult(boolean result) {
                mActiveParkingTicket.setTicketSuccesfullyConcluded(result);
                DialogUtils.showPurchaseResult(getActivity(), result, this::finishConclusion);
            }

            // Returns Unit to match the Kotlin function type that showPurchaseResult takes; the
            // value returned is null.
            private Unit finishConclusion() {
                openActiveTicket();
                scheduleNotifications(mActiveParkingTicket);
                return null;
            }

            @Override
            public void onError(Exception exception) {
                mActiveParkingTicket.setTicketSuccesfullyConcluded(false);
                openActiveTicket();
            }
        };

        // Confirmation uses the order number stored by processOrderResponse.
        ParkingTicketActions.confirmParkingTicket(getActivity(), mActiveParkingTicket, confirmParkingTicketCallback, ticketOrderNumber);
    }

    private void openActiveTicket() {
        // Passes the ticket under ACTIVE_PARKING_TICKET as a serializable argument, and lets the
        // callback open the new fragment.
        ActiveParkingTicketFragment activeParkingTicketFragment = new ActiveParkingTicketFragment();
        Bundle args = new Bundle();
        args.putSerializable("ACTIVE_PARKING_TICKET", mActiveParkingTicket);
        activeParkingTicketFragment.setArguments(args);
        getCallback().onFragmentOpened(activeParkingTicketFragment);
        hideProgress();
    }

    private void processOrderResponse(BuyTicketOrderResponse orderBought) {
        long elapsed = getElapsedSinceOrder();
        // A negative elapsed time stops the fetch. The current time is saved under ACTION_CLOSE
        // and an UnknownException goes to onError, which resets the UI without showing a result
        // dialog.
        if (elapsed < 0L) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putLong("ACTION_CLOSE", System.currentTimeMillis()).apply();
            newParkingTicketAssistant.onError(new UnknownException(getString(R.string.unknown_parking_ticket_excepcion)));
            return;
        }
        // The order number is kept for confirmation, and the ticket is fetched with the elapsed
        // wait so far.
        ticketOrderNumber = orderBought.getOrderNumber();
        ParkingTicketActions.fetchOrderTicket(getActivity(), orderBought, newParkingTicketAssistant, dialogCancelAction, elapsed, this::dismissProgressDialog);
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void loadFavoriteArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("FAVORITE_TICKET")) {
            mFavoriteParkingTicket = (FavoriteParkingTicket) args
                    .getSerializable("FAVORITE_TICKET");
            // Arguments are cleared once read, so a later call finds no key and keeps the field as
            // it is.
            args.clear();
        }
    }

    private String formatTwoDigits(int number) {
        // Pads to two digits for dates and times: 7 gives 07, and 12 stays 12.
        return (number < 10 ? "0" : "") + number;
    }

    private long getElapsedSinceOrder() {
        if (startFetchResponseByOrderTime == 0) {
            startFetchResponseByOrderTime = TimeUtils.estimateTime();
        }
        // Elapsed time is measured by ElapsedTimeCalculator from the stored start.
        return ElapsedTimeCalculator.calculate(startFetchResponseByOrderTime);
    }

    private ParkingTariff getParkingTariff(int tariffId) {
        return ParkingTariffLoader.getCachedTariff(getActivity(), tariffId);
    }


    /**
     * Builds a price request from the current duration, the tariff and subarea ids, the active
     * license plate and the city card text, and runs it in a RetryingRequestTask. A result updates
     * the subarea and the views and shows any user message; an empty or failed result closes the
     * preview.
     */
    private void fetchTicketPrice(final ViewGroup rootView, final ParkingAreaListElement parkingArea, final ParkingTariffSubarea parkingTariffSubArea) {
        // get parking tariff

        ParkingTariff parkingTariff = this.getParkingTariff(parkingArea.getId());

        String card = cityCard == null ? null : cityCard.getText().toString();
        GetParkingTicketPrice getTicketPrice = new GetParkingTicketPrice(
                mTicketDuration, parkingTariff.getId(),
                parkingTariffSubArea.getId(), DeviceIdentity.getActiveLicensePlate(getActivity()), card);
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), getTicketPrice);
        task.setMessageRes(R.string.msg_fetching_ticket_price);
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object result) {
                ParkingTicket ticket = (ParkingTicket) result;
                // The fee must be set before fillTicketDetails, which reads it for the tax text
                // and the displayed total.
                parkingTariffSubArea.setFee(ticket.getFeePrice());
                fillTicketDetails(rootView, ticket.getExpirationDate(), ticket.getPrice().intValue(),
                        parkingTariffSubArea, ticket.getServiceProviderName());

                String userInfoMessage = ticket.getUserInfoMessage();
                if (userInfoMessage != null && !userInfoMessage.isEmpty()) {
                    AlertDialogs.showOkTextDialog(requireActivity(), userInfoMessage);
                }
            }

            @Override
            public void onEmpty() {
                dismissAndNotify();
            }

            @Override
            public void onFailure(Exception exception) {
                dismissAndNotify();
            }
        });
        task.execute();
    }

    private void onNavigationClick(View view) {
        dismissAndNotify();
    }

    private void fillTicketDetails(final ViewGroup rootView, final Calendar expirationDate, final int priceInt,
                                   final ParkingTariffSubarea parkingAreaSubarea, String productInfo) {
        String maxPrice = MoneyFormat.formatCents(priceInt);

        // The minimum shown is the smaller of the ticket price and the subarea minimum: a price of
        // 450 with a minimum of 200 shows 200, and a price of 150 shows 150.
        int minimumPrice = (priceInt < parkingAreaSubarea.getMinimumPrice().intValue()) ? priceInt
                : parkingAreaSubarea.getMinimumPrice().intValue();

        String minPrice = MoneyFormat.formatCents(minimumPrice);

        int day = expirationDate.get(Calendar.DAY_OF_MONTH);
        int month = expirationDate.get(Calendar.MONTH);
        int year = expirationDate.get(Calendar.YEAR);
        int hour = expirationDate.get(Calendar.HOUR_OF_DAY);
        int minute = expirationDate.get(Calendar.MINUTE);

        // Calendar months start at zero, hence month + 1; the text reads day.month.year.
        String endDate = this.formatTwoDigits(day) + "." + this.formatTwoDigits(month + 1) + "."
                + this.formatTwoDigits(year);

        String endHour = this.formatTwoDigits(hour) + ":" + this.formatTwoDigits(minute);

        // Stores the fee in the static tariffFee. A positive fee builds the tax text from one of
        // two strings chosen by Constants.firstRun; zero or less leaves it empty.
        tariffFee = parkingAreaSubarea.getFee().intValue();
        String tax_info = tariffFee > 0
                ? getString(Constants.firstRun ? R.string.npt_tax_info_de : R.string.npt_tax_info_pl, MoneyFormat.formatCents(parkingAreaSubarea.getFee().intValue()))
                : "";
        String subareaName = parkingAreaSubarea.getName();
        // An empty active plate stops here: the no-plate dialog is shown and no view is filled.
        // Without an activity the check is skipped, and the views are skipped as well.
        if (getActivity() != null) {
            String lp = DeviceIdentity.getActiveLicensePlate(getActivity());
            if (lp.equals("")) {
                getActivity().runOnUiThread(this::showNoLicensePlateDialog);
                return;
            }
            mActiveLicensePlateNumber = lp;
        }

        TextView subareaView = (TextView) rootView.findViewById(R.id.ticket_view_subarea);
        TextView platesNumberView = (TextView) rootView.findViewById(R.id.plates_number);
        TextView maxFeeView = (TextView) rootView.findViewById(R.id.max_fee_text);
        TextView minFeeView = (TextView) rootView.findViewById(R.id.min_fee_text);
        TextView endDateView = (TextView) rootView.findViewById(R.id.ticket_end_date_text);
        TextView endHourView = (TextView) rootView.findViewById(R.id.ticket_end_hour_text);
        TextView productInfoView = (TextView) rootView.findViewById(R.id.tax_info);
        TextView mauticonInfoView = (TextView) rootView.findViewById(R.id.tax_info2);

        RelativeLayout licensePlateContainer = (RelativeLayout) rootView.findViewById(R.id.licene_plate_container);
        if (getActivity() != null) {
            // View updates are posted through runOnUiThread with all values computed above.
            getActivity().runOnUiThread(() -> fillTicketViews(productInfo, priceInt, subareaView, subareaName, parkingAreaSubarea, mauticonInfoView, productInfoView, tax_info, platesNumberView, licensePlateContainer, maxFeeView, maxPrice, minFeeView, minPrice, endDateView, endDate, endHourView, endHour));
        }
    }

    private void onBackClick(View view) {
        dismissAndNotify();
    }

    private void fillTicketViews(String productInfo, int priceInt, TextView subareaView, String subareaName, ParkingTariffSubarea parkingAreaSubarea, TextView mauticonInfoView, TextView productInfoView, String tax_info, TextView platesNumberView, RelativeLayout licensePlateContainer, TextView maxFeeView, String maxPrice, TextView minFeeView, String minPrice, TextView endDateView, String endDate, TextView endHourView, String endHour) {
        setProductInfo(productInfo);
        setProductPrice(priceInt);
        subareaView.setText(subareaName);
        if (parkingAreaSubarea.getTaxInfo() != null) {
            mauticonInfoView.setText(parkingAreaSubarea.getTaxInfo());
        } else {
            mauticonInfoView.setVisibility(View.GONE);
        }
        // With a fee, the displayed price becomes price plus fee, so 300 plus 50 gives 350, and
        // the tax text is shown. With no fee the tax line is hidden.
        if (parkingAreaSubarea.getFee() == null || parkingAreaSubarea.getFee().intValue() == 0) {
            productInfoView.setVisibility(View.GONE);
        }else{
            setProductPrice(priceInt+parkingAreaSubarea.getFee().intValue());
            productInfoView.setText(tax_info);
        }
        // With a known plate, tapping the plate box opens the picker; without one the picker opens
        // right away.
        if (mActiveLicensePlateNumber.length() > 0) {
            platesNumberView.setText(mActiveLicensePlateNumber);
            licensePlateContainer.setOnClickListener(v -> NewParkingTicketPreviewFragment.this.onPlateClick(platesNumberView, v));
        } else {
            this.pickLicensePlate(platesNumberView);
        }

        maxFeeView.setText(maxPrice);
        minFeeView.setText(minPrice);
        endDateView.setText(endDate);
        endHourView.setText(endHour);

        // The main view is revealed only after every field is set, and then progress is hidden.
        mRootView.findViewById(R.id.main_view).setVisibility(View.VISIBLE);
        hideProgress();
    }

    private void showNoLicensePlateDialog() {
        this.hideProgress();
        // The dialog's button goes to add_lp_listener, which opens the add-plate dialog.
        AlertDialogs.showMessageResDialog(this.getActivity(), R.string.lpd_no_active_license_plates, this.add_lp_listener);
    }


    void showFavoriteTicket(ViewGroup rootView) {
        ParkingAreaListElement parkingArea = mFavoriteParkingTicket.getParkingAreaListElement();
        ParkingTariffSubarea parkingTariffSubArea = mFavoriteParkingTicket.getParkingTariffSubArea();

        // City card setup comes first so cityCard is set before the price request reads its text.
        this.setupCityCard(parkingTariffSubArea);

        this.showNextDayNotice(parkingTariffSubArea);

        // With no picker duration and an index of zero or more, the pricing's hours times 60 give
        // the duration, and the index is capped at the last pricing. For example, index 5 with 3
        // pricings uses index 2, and 2 hours gives 120 minutes.
        if (mFavoriteParkingTicket.getmTicketDurationFromTimePicker() == 0 && mFavoriteParkingTicket.getParkingPricingIndex() >= 0) {
            int parkingPricingIndex = (mFavoriteParkingTicket.getParkingPricingIndex() < 0) ? 0
                    : mFavoriteParkingTicket.getParkingPricingIndex();
            parkingPricingIndex = (mFavoriteParkingTicket.getParkingPricingIndex() < parkingTariffSubArea.getParkingPricings().length) ? parkingPricingIndex
                    : parkingTariffSubArea.getParkingPricings().length - 1;
            mTicketDuration = parkingTariffSubArea.getParkingPricings()[parkingPricingIndex].getHour().intValue() * 60;
            fetchTicketPrice(rootView, parkingArea, parkingTariffSubArea);
        } else {

            // Otherwise the picker duration is used, reduced to the subarea maximum when that is
            // smaller: 180 with a maximum of 120 becomes 120.
            mTicketDuration = mFavoriteParkingTicket.getmTicketDurationFromTimePicker();

            // if maximum duration is limited reset duration to it.
            if (parkingTariffSubArea.getMaximumDuration() != null
                    && parkingTariffSubArea.getMaximumDuration().intValue() < mTicketDuration) {
                mTicketDuration = parkingTariffSubArea.getMaximumDuration();
            }

            fetchTicketPrice(rootView, parkingArea, parkingTariffSubArea);
        }
    }

    private void setupCityCard(ParkingTariffSubarea pTariffSubarea) {
        // Shows the card container, then applies the caption, maximum length and keyboard type
        // from the subarea. It asks DataSyncManager for saved card numbers and fills in the first
        // one; a failed fetch leaves the field as typed.
        if (!pTariffSubarea.getCardNeeded()) {
            return;
        }

        // show container
        mRootView.findViewById(R.id.cityCardContainer).setVisibility(View.VISIBLE);

        // prepare fields
        TextView caption = (TextView) mRootView.findViewById(R.id.cityCardTitle);
        caption.setText(pTariffSubarea.getCardCaption());

        cityCard = (TextView) mRootView.findViewById(R.id.cityCard);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(pTariffSubarea.getCardMaxLength());
        cityCard.setInputType(pTariffSubarea.getCardKeyboardType());
        cityCard.setFilters(filters);

        // try to get updates from server
        FetchCityCard updateCardData = new FetchCityCard();
        DataSyncManager.fetch(NumberCardResponse.class, this.getContext(), updateCardData, R.string.faud_updatign_data, true, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                this.showCardNumber((NumberCardResponse) result);
            }

            @Override
            public void onFailure(Exception exception) {
            }

            public void showCardNumber(NumberCardResponse result) {
                List<String> cardsNumbers = result.getNumberCards();
                if (cardsNumbers != null && !cardsNumbers.isEmpty()) {
                    NewParkingTicketPreviewFragment.this.cityCard.setText(cardsNumbers.get(0));
                }
            }
        });
    }


    private void setupCityCardButton() {
        Button button = (Button) mRootView.findViewById(R.id.cityCardBtn);
        button.setOnClickListener(this::onCityCardButtonClick);
    }

    private void pickLicensePlate(TextView plateView) {
        // A non-null choice updates the plate view and the stored number, then requests the price
        // again for the favorite's subarea. The other callbacks do nothing.
        LicensePlatePicker.selectLicensePlate(this.getActivity(), true, new ContextCallback() {
            @Override
            public void onSaved(Context ctx, String id) {
            }

            @Override
            public void onError(Context ctx, Exception exception) {
            }

            @Override
            public void onRemoved(Context ctx, String id) {
            }

            @Override
            public void onUpdated(Context ctx, Object data, String id) {
                LicensePlate plate = (LicensePlate) data;
                if (Objects.nonNull(plate)) {
                    plateView.setText(plate.getData());
                    mActiveLicensePlateNumber = plate.getData();

                    ParkingAreaListElement parkingArea = mFavoriteParkingTicket.getParkingAreaListElement();
                    ParkingTariffSubarea pTariffSubarea = mFavoriteParkingTicket.getParkingTariffSubArea();

                    NewParkingTicketPreviewFragment.this.fetchTicketPrice(NewParkingTicketPreviewFragment.this.mRootView, parkingArea, pTariffSubarea);
                }
            }

            @Override
            public void onListUpdated(Context ctx, List data, String id) {
            }
        });
    }

    private void onPlateClick(TextView plateView, View v) {
        this.pickLicensePlate(plateView);
    }

    private final DialogInterface.OnClickListener add_lp_listener = (dialog, which) -> NewParkingTicketPreviewFragment.this.openAddLicensePlate(dialog, which);

    private void onCityCardButtonClick(View view) {
        // Re-fetches the price so the entered city card number is sent with it.
        ParkingAreaListElement parkingArea = mFavoriteParkingTicket.getParkingAreaListElement();
        ParkingTariffSubarea pTariffSubarea = mFavoriteParkingTicket.getParkingTariffSubArea();

        this.fetchTicketPrice(mRootView, parkingArea, pTariffSubarea);
    }

    private void openAddLicensePlate(DialogInterface dialog, int which) {
        // Adding a plate continues in LicensePlatesCallback, which loads the plates and redraws
        // this preview.
        LicensePlateDialogs.showAddLicensePlateDialog(getActivity(), false, false,
                new LicensePlatesCallback(this));
    }

    private boolean onBuyTicketMenuClick(MenuItem item) {
        startPurchase();
        // Returns true to mark the menu click as handled.
        return true;
    }

    private void showProgressDialog(boolean withCancel, long miliseconds) {
        // Skipped when the stored task has been cancelled. Otherwise any open dialog is replaced
        // by a new one. withCancel makes it cancelable with a Cancel button that asks for
        // confirmation, and a positive delay schedules the cancel timeout.
        if (this.mobileOperationCancelled == null || !this.mobileOperationCancelled.isCancelled()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            mProgressDialog = new ProgressDialog(this.getActivity());
            mProgressDialog.setTitle(getString(R.string.please_wait));
            mProgressDialog.setMessage(getString(R.string.ldt_fetchOrderTicketMessage));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            if (withCancel) {
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(true);
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.button_cancel), this::showCancelConfirmation);
            }
            mProgressDialog.show();
            if (miliseconds > 0L) {
                this.handlerCancelMobileOperation.postDelayed(this.runnableCancelMobileOperation, miliseconds);
            }
        }
    }

    private void onCancelTimeout() {
        // Reopened with a Cancel button and a zero delay, so no further timer is posted.
        showProgressDialog(true, 0L);
    }

    private void showCancelConfirmation(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // bottom buttons
        builder.setNegativeButton(R.string.button_no,
                this::onCancelNo);
        builder.setPositiveButton(R.string.button_yes, this::onCancelYes);

        // text
        builder.setMessage(getString(R.string.msg_buying_ticket_cancel));

        builder.setCancelable(false);

        // Kept in mCancelDialog so the result callbacks and the cancel action can close it.
        mCancelDialog = builder.create();
        mCancelDialog.show();
    }

    private void onCancelYes(DialogInterface dialog, int which) {
        dialogCancelAction.onStart();
    }

    private void onCancelNo(DialogInterface dialog, int which) {
        // Puts the cancelable progress dialog back if it had been closed and the fragment is not
        // hidden.
        if (mProgressDialog != null && !isHidden()) {
            if (!mProgressDialog.isShowing()) {
                showProgressDialog(true, 0L);
            }
        }
        dialog.dismiss();
    }

    /**
     * Package-level accessors used by the anonymous callbacks above.
     */
    AlertDialog getCancelDialog() {
        return mCancelDialog;
    }

    Handler getHandlerCancelMobileOperation() {
        return handlerCancelMobileOperation;
    }

    void setMobileOperationCancelled(DialogTask mobileOperationCancelled) {
        this.mobileOperationCancelled = mobileOperationCancelled;
    }

    DialogTask getMobileOperationCancelled() {
        return mobileOperationCancelled;
    }

    MenuItem getMenuItemBuyTicket() {
        return mMenuItemByuTicket;
    }

    Button getBuyTicketButton() {
        return mBuyTicketButton;
    }

    private void showNextDayNotice(ParkingTariffSubarea subarea) {
        // Builds today's start and end times from the subarea's hour:minute strings; fields 11, 12
        // and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND. The notice appears when now is
        // before the start or after the end. With 08:00 to 18:00, at 19:30 endOverride is false
        // and the dialog is shown.
        if (subarea.isNextDayOption()) {
            Date date = new Date(TimeUtils.estimateTime());
            String[] subareaStartTime = subarea.getStartTime().split(":");
            String[] subareaEndTime = subarea.getEndTime().split(":");
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(date);
            startCal.set(11, Integer.parseInt(subareaStartTime[0]));
            startCal.set(12, Integer.parseInt(subareaStartTime[1]));
            startCal.set(13, 0);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(date);
            endCal.set(11, Integer.parseInt(subareaEndTime[0]));
            endCal.set(12, Integer.parseInt(subareaEndTime[1]));
            endCal.set(13, 0);
            boolean startOverride = !date.before(startCal.getTime());
            boolean endOverride = !date.after(endCal.getTime());
            if (!startOverride || !endOverride) {
                AlertDialogs.showHtmlMessageDialog(requireActivity(), getString(R.string.npt_next_day_option), (dialog, id) -> {
                });
            }
        }
    }
}
