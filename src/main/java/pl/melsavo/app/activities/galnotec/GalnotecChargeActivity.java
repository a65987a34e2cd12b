/*
 * Shows one charging location, lets the user pick a connector (EVS) from a horizontal list, starts
 * and monitors a charging session, and for PayU card payment runs the deposit flow while tracking
 * the order. Screen state moves between idle, charging and finished, chosen by
 * handleChargingStatus from status requests. Each status request is delayed by a 4-second
 * non-cancelable dialog and sent through a task with retry rules. selectedEvs, selectedEvsId,
 * chargeReport, progressDialog and statusTask are shared between the click handlers and the
 * asynchronous callbacks. onCreate must read the intent extras before it builds the report and
 * binds views before filling them.
 */
package pl.melsavo.app.activities.galnotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener;
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;
import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails;
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus;
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.actions.PayUPayments;
import app.callback.ResultCallback;
import app.dialogs.AlertDialogs;
import galnotec.GalnotecRequests;
import results.ResultListener;
import app.charging.RequestTaskFactory;
import request.order.OrderStatusRequest;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import app.support.MoneyFormat;
import sync.DataSyncManager;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.GalnotecHistoryAccessor;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.galnotec.ChargingStatusContainer;
import pl.melsavo.app.model.pojo.galnotec.ChargingStatusPojo;
import pl.melsavo.app.model.pojo.galnotec.GalnotecChargeRaport;
import pl.melsavo.app.model.pojo.galnotec.EvsPojo;
import pl.melsavo.app.model.pojo.galnotec.LocationPojo;
import pl.melsavo.app.model.pojo.galnotec.StartChargingContainer;
import pl.melsavo.app.task.RetryingRequestTask;

public class GalnotecChargeActivity extends AppCompatActivity {
    /**
     * Opaque green tint applied to the socket icon of the EVS item the user selected.
     */
    private final int greenColor = 0xFF00FF00;
    private final int transparentGreen = Color.argb(0, 0, 240, 0);

    private LocationPojo selectedLocation;
    private String  selectedEvsId;
    /**
     * Raw list of the location's active EVSes, which is submitted unchanged to the EvsAdapter.
     */
    private List activeEvs;
    /**
     * Holds the item view that is currently highlighted; after each click it contains exactly that
     * one view.
     */
    private final List<View> connectedViews = new ArrayList<View>();
    private EvsPojo selectedEvs;
    private GalnotecChargeRaport chargeReport;
    private ProgressDialog progressDialog;
    /**
     * Handle of the PayU order-status tracking, kept so a CVV cancel can stop it;
     * startStatusTracking replaces it on each restart.
     */
    private RetryingRequestTask statusTask;
    private PreferenceStore preferences;

    private TextView stationNameText;
    private TextView stationAddressText;
    private TextView stationOperatorText;
    private TextView stationOperatorPhoneText;
    private TextView connectorTitleText;
    private TextView selectedEvsText;
    private TextView startTimeTitleText;
    private TextView startTimeText;
    private TextView endTimeTitleText;
    private TextView endTimeText;
    private TextView priceTitleText;
    private TextView priceText;
    private TextView consumptionTitleText;
    private TextView consumptionText;
    private TextView tariffTitleText;
    private TextView tariffText;
    private Button chargeButton;
    private Button stopChargeButton;
    private RelativeLayout connectorSelectBox;
    private RecyclerView evsRecycler;

    /**
     * The button stays unclickable until the status result arrives; onChargeStatusLoaded makes it
     * clickable again, even when the result is null.
     */
    private void lockAndCheckStatus(View clickedView) {
        clickedView.setClickable(false);
        runStatusRequest((data, error) -> onChargeStatusLoaded(clickedView, (ChargingStatusContainer) data, error));
    }

    private void payWithWebView(AuthorizationDetails authorizationDetails) {
        WebPaymentService.pay(GalnotecChargeActivity.this, authorizationDetails);
    }

    /**
     * The dialog is kept in the field so tracking callbacks and a CVV cancel can dismiss it.
     * paymentInProgress is reset, and tracking starts before the deposit flow, so a status result is
     * not missed.
     */
    private void startPayment(String chargingId, BuyTicketOrderResponse body) {
        progressDialog = ProgressDialog.show(GalnotecChargeActivity.this, getString(R.string.please_wait),
                getString(R.string.faud_updatign_data), true, false);
        PayUPayments.paymentInProgress = false;
        startStatusTracking(this, body.getOrderNumber());
        PayUPayments.startDepositFlowWithRetry(this, chargingId, createCvvListener(), authorizationDetails -> payWithWebView(authorizationDetails));
    }

    private void onDisconnectConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        waitAndPollStatus(true);
    }

    /**
     * A null body means no status came back, so no dialog is shown. Confirming the dialog polls
     * again with checkInPayUFlow true, and that can end in the finished state and a history entry.
     */
    private void showDisconnectDialog(ChargingStatusContainer body) {
        if (body == null) {
            return;
        }
        AlertDialogs.showHtmlMessageDialog(GalnotecChargeActivity.this, getString(R.string.galnotec_disconnect), (dialogInterface, i) -> onDisconnectConfirmed(dialogInterface, i));
    }

    private void onStartConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        waitAndPollStatus(false);
    }

    /**
     * The charging id is stored whenever startCharging is present, even when it did not succeed,
     * and onStartClicked reads it for the card payment flow. Only a successful start hides the
     * charge button and asks the user to plug in; confirming polls the status.
     */
    private void onStartChargingResult(StartChargingContainer body) {
        if (body != null) {
            if (body.getStartCharging() != null) {
                preferences.putString(PreferenceStore.galnotecChargingIdKey, body.getStartCharging().getId().toString());
            }
            if (body.getStartCharging() != null && body.getStartCharging().isSuccess()) {
                chargeButton.setVisibility(View.INVISIBLE);
                AlertDialogs.showHtmlMessageDialog(GalnotecChargeActivity.this, getString(R.string.galnotec_plugin_start), (dialogInterface, i) -> onStartConfirmed(dialogInterface, i));
            }
        }
    }

    private void onPlugWaitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        waitAndPollStatus(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this, SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galnotec_charge);

        preferences = new EncryptedPreferenceStore(this);
        findViewById(R.id.charge_back_arrow)
                .setOnClickListener(v -> onBackClicked(v));

        // Order matters: readIntentExtras fills selectedLocation and selectedEvs,
        // buildChargeReport and loadActiveEvs read selectedLocation, showStationDetails needs both
        // the report and the bound views, and setupEvsList needs activeEvs.
        readIntentExtras();
        bindViews();
        buildChargeReport();
        showStationDetails();
        loadActiveEvs();
        setupEvsList();
        bindButtons();
        // The tariff is loaded here only when the intent named an EVS that matched; otherwise
        // onListAttached selects the first list item, and that click loads it.
        if (selectedEvs != null) {
            loadTariff();
        }
    }

    /**
     * Every return to the screen, including the first start and the return from the web payment,
     * schedules a delayed status check in the non-PayU mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        waitAndPollStatus(false);
    }

    private void loadActiveEvs() {
        activeEvs = selectedLocation.getActiveEvs();
    }

    private void showStationDetails() {
        stationNameText.setText(chargeReport.getDetailsViewModel().getGalnotecTitle());
        stationAddressText.setText(chargeReport.getDetailsViewModel().getGalnotecAddress());
        stationOperatorText.setText(chargeReport.getDetailsViewModel().getGalnotecOperator());
        stationOperatorPhoneText.setText(chargeReport.getDetailsViewModel().getGalnotecOperatorPhone());
    }

    /**
     * selectedEvs stays null when the EVS id is missing or empty, when there is no location, or
     * when no EVS of the location has an equal id. The later setup steps read selectedLocation
     * without a null check, so callers must pass it.
     */
    private void readIntentExtras() {
        Bundle args = getIntent().getExtras();

        if (args != null && args.getSerializable("selectedLocation") != null) {
            selectedLocation = (LocationPojo) args.getSerializable("selectedLocation");
        } else {
            selectedLocation = null;
        }

        if (args != null && args.getString("selectedEVS") != null) {
            selectedEvsId = (String) args.getString("selectedEVS");
        } else {
            selectedEvsId = null;
        }

        if (selectedEvsId != null && !selectedEvsId.isEmpty() && selectedLocation != null) {
            // Takes the first EVS whose id equals the requested string.
            for (EvsPojo i : selectedLocation.getEvses()) {
                if (i.getId().equals(selectedEvsId)) {
                    selectedEvs = i;
                    break;
                }
            }
        }
    }

    private void onPlugFailureDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        showIdleState();
    }

    private void showFailureDialog() {
        AlertDialogs.showHtmlMessageDialog(GalnotecChargeActivity.this, getString(R.string.emobilit_failure), (dialogInterface, i) -> onPlugFailureDismissed(dialogInterface, i));
    }

    /**
     * The tariff map is stored in the report first, because the displayed description is then
     * built from the report's view model.
     */
    private void onTariffLoaded(GalnotecChargeActivity activity, Map tariff) {
        tariffTitleText.setVisibility(View.VISIBLE);
        tariffText.setVisibility(View.VISIBLE);
        chargeReport.setTariffDescription(tariff);
        String description = chargeReport.getDetailsViewModel().getTariffChargingDescription(activity);
        tariffText.setText(description);
    }

    /**
     * Requests the tariff for the selected EVS only, wrapped as a one-element list. It runs at
     * start-up and again on every list selection.
     */
    private void loadTariff() {
        GalnotecChargeActivity activity = this;
        GalnotecRequests.fetchTariff(this, tariff -> onTariffLoaded(activity, tariff), Collections.singletonList(selectedEvs));
    }

    /**
     * With PayU card payment, a ticket is bought for the stored charging id (null if none was
     * stored) and its response starts the payment. Otherwise the status is fetched with 0L and a
     * non-null reply shows the disconnect dialog.
     */
    private void onStartClicked(View v) {
        if (PayUPayments.isPayUCardPayment()) {
            String chargingId = preferences.getString(PreferenceStore.galnotecChargingIdKey, null);
            GalnotecRequests.buyTicket(this, response -> startPayment(chargingId, response));
        } else {
            GalnotecRequests.pollStatus(this, 0L, response -> showDisconnectDialog(response));
        }
    }

    /**
     * chargeButton checks the status first and starts charging only if none is running;
     * stopChargeButton runs onStartClicked.
     */
    private void bindButtons() {
        chargeButton.setOnClickListener(v -> lockAndCheckStatus(v));
        stopChargeButton.setOnClickListener(v -> onStartClicked(v));
    }

    /**
     * GalnotecMapActivity.closeMap is called before the availability request, and a successful
     * start goes through onStartChargingResult.
     */
    private void checkEvsAvailability() {
        GalnotecMapActivity.closeMap();
        GalnotecRequests.checkAvailability(this, response -> onStartChargingResult(response), selectedEvs);
    }

    /**
     * Hides the charge button and connector picker and shows the start time, price, tariff,
     * consumption and the stop button. selectedEvsText is shown only when the server reported a
     * current EVS id.
     */
    private void showChargingInProgress(String startTime, int price) {
        chargeButton.setVisibility(View.INVISIBLE);
        connectorTitleText.setVisibility(View.VISIBLE);
        connectorSelectBox.setVisibility(View.GONE);

        if (selectedEvsId != null) {
            selectedEvsText.setText(selectedEvsId);
            selectedEvsText.setVisibility(View.VISIBLE);
        }
        startTimeTitleText.setVisibility(View.VISIBLE);
        startTimeText.setText(startTime);
        startTimeText.setVisibility(View.VISIBLE);
        priceText.setText(MoneyFormat.formatCents(price));
        priceTitleText.setVisibility(View.VISIBLE);
        priceText.setVisibility(View.VISIBLE);
        tariffTitleText.setVisibility(View.VISIBLE);
        tariffText.setVisibility(View.VISIBLE);
        consumptionTitleText.setVisibility(View.VISIBLE);
        consumptionText.setVisibility(View.VISIBLE);
        consumptionText.setText(chargeReport.getDetailsViewModel().getConsumption());

        stopChargeButton.setVisibility(View.VISIBLE);
        endTimeTitleText.setVisibility(View.GONE);
        endTimeText.setVisibility(View.GONE);
    }

    /**
     * Chooses the screen state from one status. null gives idle. Charging shows progress, and in
     * PayU mode it also clicks the stop button, which runs onStartClicked. WAITING_FOR_PLUG asks
     * to plug in and polls again. COMPLETED shows the finished state and adds the report to
     * history only in PayU mode; otherwise it gives idle. A failed status shows the failure
     * dialog, and any other status gives idle.
     */
    private void handleChargingStatus(ChargingStatusPojo chargingStatus, boolean checkInPayUFlow) {
        if (chargingStatus == null) {
            showIdleState();
            return;
        }
        // Every non-null status is copied into the report before branching; the COMPLETED branch
        // sets it again after updating the times and price.
        chargeReport.setFinishedStatus(chargingStatus);
        if (chargingStatus.isCharging()) {
            String startTime = chargingStatus.getStartAt();
            Integer price = chargingStatus.getPrice();
            chargeReport.setStartTime(startTime);
            chargeReport.setPrice(price);
            showChargingInProgress(chargeReport.getDetailsViewModel().getStartTime(), chargeReport.getDetailsViewModel().getPrice());
            if (checkInPayUFlow) {
                stopChargeButton.callOnClick();
            }
        } else {
            // Confirming this dialog polls again with checkInPayUFlow false, so the plug prompt
            // repeats until the status changes.
            if (chargingStatus.getStatus().equals("WAITING_FOR_PLUG")) {
                AlertDialogs.showHtmlMessageDialog(GalnotecChargeActivity.this, getString(R.string.galnotec_plugin), (dialogInterface, i) -> onPlugWaitConfirmed(dialogInterface, i));
            } else if (chargingStatus.getStatus().equals("COMPLETED")) {
                if (checkInPayUFlow) {
                    chargeReport.setStartTime(chargingStatus.getStartAt());
                    chargeReport.setEndTime(chargingStatus.getCompletedAt());
                    chargeReport.setPrice(chargingStatus.getPrice());
                    chargeReport.setFinishedStatus(chargingStatus);
                    showFinishedState(chargeReport.getDetailsViewModel().getStartTime(), chargeReport.getDetailsViewModel().getEndTime(), chargeReport.getDetailsViewModel().getPrice());
                    GalnotecHistoryAccessor.getInstance(this).add(this, chargeReport);
                } else {
                    showIdleState();
                }
            } else {
                if (chargingStatus.isFail()) {
                    showFailureDialog();
                } else {
                    showIdleState();
                }
            }
        }
    }

    private void handleStatusContainer(ChargingStatusContainer data, boolean checkInPayUFlow) {
        if (data != null) {
            // The server's current EVS id overwrites the user's choice, so the charging view shows
            // the connector that is actually in use.
            selectedEvsId = data.getCurrentEvsId();
            handleChargingStatus(data.getChargingStatus(), checkInPayUFlow);
        } else {
            selectedEvsId = null;
            handleChargingStatus(null, checkInPayUFlow);
        }
    }

    /**
     * connectorSelectBox is hidden and then shown again at the end, so in the idle state it ends
     * up visible. Tariff and consumption views keep their current visibility.
     */
    private void showIdleState() {
        chargeButton.setVisibility(View.VISIBLE);
        connectorTitleText.setVisibility(View.VISIBLE);
        connectorSelectBox.setVisibility(View.GONE);
        selectedEvsText.setVisibility(View.GONE);
        startTimeTitleText.setVisibility(View.GONE);
        startTimeText.setVisibility(View.GONE);
        priceTitleText.setVisibility(View.GONE);
        priceText.setVisibility(View.GONE);
        startTimeText.setText("");
        stopChargeButton.setVisibility(View.GONE);
        endTimeTitleText.setVisibility(View.GONE);
        endTimeText.setVisibility(View.GONE);
        connectorSelectBox.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is a local variable, separate from the progressDialog field, and is passed to the
     * timeout callback that dismisses it. The no-argument Handler posts to this thread's looper,
     * which is the UI thread, after 4000 ms.
     */
    private void waitAndPollStatus(boolean checkInPayUFlow) {
        ProgressDialog progressDialog = ProgressDialog.show(GalnotecChargeActivity.this, getString(R.string.please_wait),
                getString(R.string.checking_amount), true, false);

        new Handler().postDelayed(() -> onDialogTimeout(progressDialog, checkInPayUFlow), 4000);
    }

    /**
     * Builds a new request task for each call, with two retry rules whose delays TimeUnit converts
     * to 4000 and 10000 ms, and passes the data or the error to the listener.
     */
    private void runStatusRequest(ResultListener listener) {
        new RequestTaskFactory()
                .createTask(this)
                .addRetryRule(706, 9, TimeUnit.SECONDS.toMillis(4))
                .addRetryRule(300, 1, TimeUnit.SECONDS.toMillis(10))
                .executeWithListener(listener);
    }

    /**
     * The caller passes the order number from the ticket response as chargingId. Failures of type
     * OrderNotReady or InternetConnection restart tracking recursively, replacing statusTask; any
     * other failure marks the payment in progress and closes the dialog.
     */
    private void startStatusTracking(Activity activity, String chargingId) {
        statusTask = DataSyncManager.startSync(ChargingStatusContainer.class, activity, new OrderStatusRequest(chargingId),
                R.string.faud_updatign_data, true, new ResultCallback() {
            private void dismissAndWait(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                waitAndPollStatus(true);
            }

            // Any result marks the payment in progress. A null container only closes the progress
            // dialog; otherwise the disconnect dialog is shown, and confirming it polls in PayU
            // mode.
            public void handleContainer(ChargingStatusContainer data) {
                PayUPayments.paymentInProgress = true;
                if (data == null) {
                    progressDialog.dismiss();
                    return;
                }
                AlertDialogs.showHtmlMessageDialog(GalnotecChargeActivity.this, getString(R.string.galnotec_disconnect), (dialogInterface, i) -> dismissAndWait(dialogInterface, i));
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(Object o) {
                handleContainer((ChargingStatusContainer) o);
            }

            @Override
            public void onFailure(Exception e) {
                if (e instanceof OrderNotReadyException || e instanceof InternetConnectionException) {
                    startStatusTracking(activity, chargingId);
                } else {
                    PayUPayments.paymentInProgress = true;
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void showFinishedState(String startTime, String endTime, int price) {
        stopChargeButton.setVisibility(View.GONE);
        connectorSelectBox.setVisibility(View.GONE);
        chargeButton.setVisibility(View.GONE);
        startTimeTitleText.setVisibility(View.VISIBLE);
        startTimeText.setText(startTime);
        startTimeText.setVisibility(View.VISIBLE);
        endTimeText.setText(endTime);
        endTimeTitleText.setVisibility(View.VISIBLE);
        endTimeText.setVisibility(View.VISIBLE);
        priceText.setText(MoneyFormat.formatCents(price));
        priceTitleText.setVisibility(View.VISIBLE);
        priceText.setVisibility(View.VISIBLE);
        consumptionTitleText.setVisibility(View.VISIBLE);
        consumptionText.setVisibility(View.VISIBLE);
        consumptionText.setText(chargeReport.getDetailsViewModel().getConsumption());
        tariffTitleText.setVisibility(View.VISIBLE);
        tariffText.setVisibility(View.VISIBLE);
    }

    /**
     * Each call returns a new lambda bound to this activity; onActivityResult builds one to report
     * a cancel without keeping a listener in a field.
     */
    private CvvValidationListener createCvvListener() {
        GalnotecChargeActivity activity = this;

        return status -> activity.onCvvStatus(status);
    }

    private EvsAdapter.ClickListener createEvsAdapterListener() {
        return new EvsAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, EvsPojo evsPojo) {
                selectedEvs = evsPojo;
                view.setClickable(false);
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view.findViewById(R.id.icon_socket_1), ColorStateList.valueOf(greenColor));

                List<View> connectedViewsCopy = new ArrayList<>(connectedViews);
                for (View v : connectedViewsCopy) {
                    v.setClickable(true);
                    androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) v.findViewById(R.id.icon_socket_1), ColorStateList.valueOf(0xFFFFFFFF));
                }
                connectedViews.clear();
                connectedViews.add(view);

                loadTariff();
            }

            @Override
            public void onListAttached() {
                if (selectedEvs == null) {
                    RecyclerView.ViewHolder firstViewHolder = evsRecycler.findViewHolderForAdapterPosition(0);
                    if (firstViewHolder != null) {
                        firstViewHolder.itemView.performClick();
                    }
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 501, any web payment status other than SUCCESS is handled like a CVV
        // cancel: status tracking is cancelled and the progress dialog is closed.
        if (requestCode == 501 && WebPaymentService.extractPaymentResult(data).getWebPaymentStatus() != WebPaymentStatus.SUCCESS) {
            createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
        }
    }

    /**
     * The report takes the name, address, operator name and hotline from the location;
     * showStationDetails then reads them back through the report's view model.
     */
    private void buildChargeReport() {
        chargeReport = new GalnotecChargeRaport();
        chargeReport.setGalnotecTitle(selectedLocation.getName());
        chargeReport.setGalnotecAddress(selectedLocation.getReadableAdress());
        chargeReport.setGalnotecOperator(selectedLocation.getOperator().getName());
        chargeReport.setGalnotecOperatorPhone(selectedLocation.getOperator().getHotline());
    }

    private void setupEvsList() {
        // Horizontal, not reversed, so the first active EVS appears at the start of the row.
        evsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ListAdapter adapter = new EvsAdapter(createEvsAdapterListener());
        evsRecycler.setAdapter(adapter);
        adapter.submitList(activeEvs);
    }

    private void bindViews() {
        stationNameText = findViewById(R.id.galnotec_station_name);
        stationAddressText = findViewById(R.id.galnotec_station_address);
        stationOperatorText = findViewById(R.id.galnotec_station_operator);
        stationOperatorPhoneText = findViewById(R.id.galnotec_station_operator_phone);
        selectedEvsText = findViewById(R.id.galnotec_selected_evs);
        connectorTitleText = findViewById(R.id.galnotec_connector_spinner_title);
        startTimeTitleText = findViewById(R.id.galnotec_start_time_title);
        startTimeText = findViewById(R.id.galnotec_start_time);
        endTimeTitleText = findViewById(R.id.galnotec_end_time_title);
        endTimeText = findViewById(R.id.galnotec_end_time);
        priceTitleText = findViewById(R.id.galnotec_price_title);
        priceText = findViewById(R.id.galnotec_price);
        consumptionTitleText = findViewById(R.id.galnotec_consumption_title);
        consumptionText = findViewById(R.id.galnotec_consumption);
        tariffTitleText = findViewById(R.id.galnotec_tariff_title);
        tariffText = findViewById(R.id.galnotec_tarif);
        chargeButton = findViewById(R.id.galnotec_charge_button);
        stopChargeButton = findViewById(R.id.galnotec_stop_charge_button);
        connectorSelectBox = findViewById(R.id.connector_select_box);
        evsRecycler = findViewById(R.id.recyclerView);
    }

    /**
     * A null result leaves the screen unchanged and does not look at the error, so a failed poll
     * does not reset the state.
     */
    private void onStatusReceived(boolean checkInPayUFlow, ChargingStatusContainer data, Exception error) {
        if (data == null) {
            return;
        }
        handleStatusContainer(data, checkInPayUFlow);
    }

    /**
     * Dismisses the waiting dialog and only then sends the status request; checkInPayUFlow is
     * passed through unchanged to handleChargingStatus.
     */
    private void onDialogTimeout(ProgressDialog progressDialog, boolean checkInPayUFlow) {
        progressDialog.dismiss();
        runStatusRequest((data, error) -> onStatusReceived(checkInPayUFlow, (ChargingStatusContainer) data, error));
    }

    /**
     * Only CANCEL_PAYMENT acts: it stops the tracking task that startPayment started and closes
     * the dialog shown there.
     */
    private void onCvvStatus(CvvPaymentStatus status) {
        if (status.equals(CvvPaymentStatus.CANCEL_PAYMENT)) {
            statusTask.cancel(true);
            progressDialog.dismiss();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onChargeStatusLoaded(View clickedView, ChargingStatusContainer data, Exception error) {
        // The button is made clickable again before the null check, so a failed request does not
        // leave it locked.
        clickedView.setClickable(true);
        if (data == null) {
            return;
        }

        // A running session is shown directly; otherwise the availability check is the step that
        // starts charging on the selected EVS.
        if (data.isCharging()) {
            handleStatusContainer(data, false);
        } else {
            checkEvsAvailability();
        }
    }
}
