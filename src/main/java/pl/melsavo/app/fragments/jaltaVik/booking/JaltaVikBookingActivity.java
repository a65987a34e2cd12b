/*
 * Lets the user pick a start and end date and time for a location passed in the intent, then
 * checks availability for that window. It then confirms and pays for the offered box and opens the
 * active ticket screen. Picker results arrive through onDateSelected and onTimeChosen, which
 * update the two calendars, reject times before now and reset the confirm button to its check
 * action. A successful availability check rebinds that button to buy the returned booking. Buying
 * either confirms directly, or creates an order, polls its status and runs the card payment flow,
 * then loads the reservation entity to open the ticket.
 */
package pl.melsavo.app.fragments.jaltaVik.booking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;

import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener;
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;
import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails;
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus;
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import jaltavik.JaltaVikFormat;
import jaltavik.ConfirmReservationRequest;
import jaltavik.GetActiveReservationsRequest;
import jaltavik.GetPriceByLocationRequest;
import jaltavik.InitialReservationRequest;
import jaltavik.PayUConfirmReservationRequest;

import app.actions.PayUPayments;
import app.callback.ResultCallback;
import app.dialogs.AlertDialogs;
import app.support.Log2;
import app.ui.picker.DatePickerFragment;
import app.ui.picker.ListDialog;
import app.ui.picker.TimePickerFragment;

import results.ResultListener;

import request.order.OrderStatusRequest;

import sync.DataSyncManager;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.JaltaVikException;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.fragments.jaltaVik.activeTicket.JaltaVikActiveTicketActivity;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikInitialReservationContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikLocationPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationEntityPojo;
import pl.melsavo.app.model.pojo.mobike.JaltaVikPriceContainer;
import pl.melsavo.app.task.RetryingRequestTask;

public class JaltaVikBookingActivity extends AppCompatActivity implements TimePickerFragment.TimeSetCallback, DatePickerFragment.DateSetCallback {

    public static final String TAG = "JaltaVikBookingActivity";
    /**
     * Key of the intent extra that holds the location. onCreate reads it through getExtras(),
     * which returns null when the intent has no extras, so callers must always set it.
     */
    public static String extraLocationKey = "XD";
    private static final DateFormat timeFormat = JaltaVikFormat.Formatter.timeFormat;
    private static final DateFormat dateFormat = JaltaVikFormat.Formatter.dateFormat;
    /**
     * Static so that onCvvStatus can cancel the status polling started in fetchReservation. Each
     * retry in fetchReservation replaces it, so cancel always reaches the latest task.
     */
    private static RetryingRequestTask reservationTask;
    private EditText startTimeInput;
    private EditText startDateInput;
    private EditText endTimeInput;
    private EditText endDateInput;
    private Button confirmButton;
    private Button showInfoButton;
    /**
     * The selected window is held here. The four text fields only show formatted copies, and
     * requests read the times from these calendars.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private TextView headlineView;
    private TextView costView;
    private TextView boxNumberView;
    private View ticketContainer;
    private JaltaVikLocationPojo location;
    /**
     * Shown when an order response arrives on the card path. It is dismissed when reservation
     * polling ends or the CVV step is cancelled.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT), SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobike_booking);

        findViewById(R.id.charge_back_arrow).setOnClickListener(this::onBackClicked);
        ticketContainer = findViewById(R.id.ticketContainerView);
        headlineView = findViewById(R.id.mobike_booking_headline);
        boxNumberView = findViewById(R.id.box_nummer_textview);
        costView = findViewById(R.id.mobike_booking_cost);
        startTimeInput = findViewById(R.id.mobike_booking_start_time);
        startDateInput = findViewById(R.id.mobike_booking_start_date);
        endTimeInput = findViewById(R.id.mobike_booking_end_time);
        endDateInput = findViewById(R.id.mobike_booking_end_date);
        showInfoButton = findViewById(R.id.mobike_show_info_button);
        // Hides the extra buttons of the shared layout, then shows again only the confirm button,
        // which serves as both the check and the buy action.
        findViewById(R.id.mobike_destructive_button2).setVisibility(View.GONE);
        findViewById(R.id.mobike_confirm_button).setVisibility(View.GONE);
        findViewById(R.id.mobike_confirm_button3).setVisibility(View.GONE);
        findViewById(R.id.mobike_confirm_button4).setVisibility(View.GONE);
        boxNumberView.setText("");
        confirmButton = findViewById(R.id.mobike_confirm_button);
        confirmButton.setVisibility(View.VISIBLE);

        // Both calendars start at the current moment. loadPriceInfo later moves the end forward by
        // the tariff's minimum usage time.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        location = (JaltaVikLocationPojo) getIntent().getExtras().get(extraLocationKey);
        headlineView.setText(location.getLocationName());

        // Only the start fields are filled here. The end fields are first written by applyPrice
        // once the price info arrives.
        updateStartFields();

        EditText[] inputs = {startDateInput, startTimeInput, endTimeInput, endDateInput};
        for (EditText input : Arrays.asList(inputs)) {
            // TYPE_NULL keeps the soft keyboard from opening, so a tap on a field opens its picker
            // instead of letting the user type.
            input.setRawInputType(InputType.TYPE_NULL);
            input.setTextIsSelectable(true);
        }
        startTimeInput.setOnClickListener(this::onStartTimeClicked);
        startDateInput.setOnClickListener(this::onStartDateClicked);
        endTimeInput.setOnClickListener(this::onEndTimeClicked);
        endDateInput.setOnClickListener(this::onEndDateClicked);
        showCheckButton();
        loadPriceInfo();
    }

    private void onBackClicked(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onCheckClicked(View view) {
        requestAvailability();
    }

    private void onEndDateClicked(View view) {
        showEndDatePicker();
    }

    private void onEndTimeClicked(View view) {
        showEndTimePicker();
    }

    private void onStartDateClicked(View view) {
        showStartDatePicker();
    }

    private void onStartTimeClicked(View view) {
        showStartTimePicker();
    }

    private void showBookingError() {
        AlertDialogs.showTitledTextDialog(this, getString(R.string.jaltavik_failure), getString(R.string.jaltavik_cannot_book_ticket));
    }

    private void showMinimumUseTimeError() {
        shakeTicketContainer();
        AlertDialogs.showHtmlMessageDialog(this, getString(R.string.jaltavik_minimum_use_time_not_achived),
                (dialog, which) -> dialog.dismiss());
    }

    private void showNoBoxesAvailable() {
        shakeTicketContainer();
        AlertDialogs.showHtmlMessageDialog(this, getString(R.string.jaltavik_no_boxes_available),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * The buy click is bound to this exact result. Any later selection change calls
     * showCheckButton, which replaces this binding, so an offer cannot be bought for changed
     * times.
     */
    private void showAvailableBox(JaltaVikInitialReservationContainer result) {
        String formattedPrice = JaltaVikFormat.Formatter.formatPrice(result.getJaltaVikAvailable().getPrice());
        costView.setText(String.format(getString(R.string.jaltavik_price), formattedPrice));
        confirmButton.setText(R.string.jaltavik_buy);
        confirmButton.setText(getString(R.string.jaltavik_buy_btn_with_price, formattedPrice));
        confirmButton.setOnClickListener((v) -> JaltaVikBookingActivity.this.onBuyClicked(result, v));
        boxNumberView.setText(JaltaVikFormat.Formatter.boxLabel(result.getJaltaVikAvailable().getNummer(), true));
    }

    private void onBuyClicked(JaltaVikInitialReservationContainer result, View view) {
        bookTicket(result);
    }

    void onStartTimeSet(int hourOfDay, int minute) {
        // Keeps the start calendar's year, month and day and replaces only the hour and minute.
        // For example, hour 23 leads to onEndTimeSet(24, minute), and a lenient Calendar rolls
        // that to 00:minute on the next day of the end date.
        startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        updateStartFields();
        onFieldChanged(startTimeInput);
        onSelectionChanged();
        // the end time follows one hour after the chosen start time
        onEndTimeSet(hourOfDay + 1, minute);

    }

    private void onFieldChanged(EditText edit) {

    }

    private void updateEndFields() {
        endTimeInput.setText(timeFormat.format(endCalendar.getTime()));
        endDateInput.setText(dateFormat.format(endCalendar.getTime()));
    }

    private void updateStartFields() {
        startTimeInput.setText(timeFormat.format(startCalendar.getTime()));
        startDateInput.setText(dateFormat.format(startCalendar.getTime()));
    }

    /**
     * Clears the shown box and rebinds the confirm button to the availability check. Each accepted
     * selection change comes through here, which drops any earlier offer.
     */
    private void showCheckButton() {
        boxNumberView.setText("");
        confirmButton.setText(R.string.jaltavik_check);
        confirmButton.setOnClickListener(this::onCheckClicked);
    }

    private void shakeTicketContainer() {
        ticketContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }

    private void showEndDatePicker() {
        showDatePicker("endDateEditText");
    }

    private void showEndTimePicker() {
        showTimePicker("endTimeEditText");
    }

    private void showStartDatePicker() {
        showDatePicker("startDateEditText");
    }

    private void showStartTimePicker() {
        showTimePicker("startTimeEditText");
    }

    /**
     * The dispatch methods onDateSelected and onTimeChosen compare targetId with these same
     * literal strings. The two places must stay equal, or a result is silently ignored.
     */
    private void showDatePicker(String targetAttribute) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.callback = this;
        datePickerFragment.show(getSupportFragmentManager(), targetAttribute);
    }

    private void showTimePicker(String targetAttribute) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.callback = this;
        timePickerFragment.show(getSupportFragmentManager(), targetAttribute);
    }

    /**
     * Sends the current window and location. Exception code 904 goes to showInvalidDates through
     * its own listener. The result listener gets either the container or an exception and passes
     * both on to onAvailabilityResult.
     */
    private void requestAvailability() {
        new InitialReservationRequest(startCalendar.getTime(), endCalendar.getTime(),
                location.getLocationId()).createTask(this)
                .addExceptionListener(904, (e)-> showInvalidDates(e))
                .executeWithListener((c, e) -> onAvailabilityResult((JaltaVikInitialReservationContainer) c, e));
    }

    /**
     * Loads the tariff for the location. On success it moves the end time forward and enables the
     * tariff info button. On error it only prints the stack trace, so the end stays at the start
     * time and the info button does nothing.
     */
    private void loadPriceInfo() {
        new GetPriceByLocationRequest(location.getLocationId()).createTask(this)
                .executeWithListener(new ResultListener<JaltaVikPriceContainer>() {
                    private void showTariff(JaltaVikPriceContainer jaltaVikPriceContainer, View v) {
                        ListDialog dialog = new ListDialog.ListDialogBuilder()
                                .setActivity(JaltaVikBookingActivity.this)
                                .setViewModel(jaltaVikPriceContainer.getJaltaVikPrice())
                                .setTitle(JaltaVikBookingActivity.this.getString(R.string.jaltavik_tariff))
                                .setPositiveText(JaltaVikBookingActivity.this.getString(R.string.ok))
                                .build();
                        dialog.show();
                    }

                    private void applyPrice(JaltaVikPriceContainer result) {
                        // Adds to whatever the end calendar holds when the response arrives. For
                        // example, an end of 10:00 with a minimum of 90 minutes becomes 11:30.
                        endCalendar.add(Calendar.MINUTE, result.getJaltaVikPrice().getMinUsageTime().intValue());
                        updateEndFields();
                        bindTariffClick(result);
                    }

                    private void bindTariffClick(JaltaVikPriceContainer result) {
                        showInfoButton.setOnClickListener((v) -> showTariff(result, v));
                    }

                    @Override
                    public void onResult(JaltaVikPriceContainer jaltaVikPriceContainer, Exception e) {
                        this.onPriceResult(jaltaVikPriceContainer, e);
                    }

                    public void onPriceResult(JaltaVikPriceContainer result, Exception e) {
                        if (e != null) {
                            e.printStackTrace();
                        } else {
                            applyPrice(result);
                        }
                    }
                });
    }

    /**
     * The route depends on PayUPayments.isPayUCardPayment(). Without card payment the booking is
     * confirmed directly and its result goes to onBookingResult. Otherwise an order is created and
     * its status is polled.
     */
    private void bookTicket(JaltaVikInitialReservationContainer container) {
        if (!PayUPayments.isPayUCardPayment()) {
            new ConfirmReservationRequest(container.getJaltaVikAvailable().getBookingId()).createTask(this)
                    .executeWithListener((c, e) -> onBookingResult((JaltaVikReservationContainer) c, e));
        } else {
            DataSyncManager.runRequest(BuyTicketOrderResponse.class, this,
                    new PayUConfirmReservationRequest(container.getJaltaVikAvailable().getBookingId()),
                    R.string.faud_updatign_data, new ResultCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            handleOrderResponse((BuyTicketOrderResponse) result);
                        }

                        // On failure no progress dialog has been shown yet and the screen stays
                        // unchanged.
                        @Override
                        public void onFailure(Exception e) {

                        }

                        public void handleOrderResponse(BuyTicketOrderResponse dataObject) {
                            progressDialog = ProgressDialog.show(JaltaVikBookingActivity.this,
                                    getString(R.string.please_wait),
                                    getString(R.string.faud_updatign_data), true, false);

                            // Cleared here. It is set again when reservation polling ends, whether
                            // it succeeds or fails with an error that stops retries.
                            PayUPayments.paymentInProgress = false;
                            // Status polling and the deposit flow start together. If the user
                            // cancels the CVV step, onCvvStatus cancels reservationTask and
                            // dismisses the dialog shown just above.
                            fetchReservation(JaltaVikBookingActivity.this, dataObject.getOrderNumber());
                            PayUPayments.startDepositFlowWithRetry(JaltaVikBookingActivity.this,
                                    String.valueOf(container.getJaltaVikAvailable().getBookingId()),
                                    createCvvListener(), (authorizationDetails) -> startPayment(authorizationDetails));
                        }

                        private void startPayment(AuthorizationDetails authorizationDetails) {
                            WebPaymentService.pay(JaltaVikBookingActivity.this, authorizationDetails);
                        }
                    });
        }
    }

    /**
     * Polls the order status. On success it loads the reservation entity and dismisses the wait
     * dialog. The listed transient failures start a fresh request that replaces reservationTask.
     */
    private void fetchReservation(Activity activity, String orderNumber) {
        reservationTask = DataSyncManager.runRetryingRequest(JaltaVikReservationContainer.class, activity,
                new OrderStatusRequest(orderNumber), R.string.faud_updatign_data, true, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleReservation((JaltaVikReservationContainer) result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // keep polling while the order is not ready or the connection is down
                        if (e instanceof OrderNotReadyException || e instanceof InternetConnectionException) {
                            // Each retry calls this method again with the same order number, so
                            // polling continues until success, another error or cancellation.
                            fetchReservation(activity, orderNumber);
                        } else {
                            // Any other error ends polling without a message and only dismisses
                            // the wait dialog.
                            PayUPayments.paymentInProgress = true;
                            progressDialog.dismiss();
                        }
                    }

                    public void handleReservation(JaltaVikReservationContainer jaltaVikReservationContainer) {
                        PayUPayments.paymentInProgress = true;
                        // The entity is loaded by the booking id of the confirmed box.
                        // onBookingEntityResult then opens the ticket or shows the booking error.
                        loadBookingEntity(jaltaVikReservationContainer.getBookBox().getBookingId());
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Used by both booking routes. The result goes to onBookingEntityResult, which treats an error
     * or a null entity as a failed booking.
     */
    private void loadBookingEntity(Long bookingId) {
        new GetActiveReservationsRequest().fetchActiveReservation(this, bookingId,
                (entity, error) -> onBookingEntityResult((JaltaVikReservationEntityPojo) entity, error));
    }

    /**
     * Each call builds a new listener, and all of them route to onCvvStatus, which reacts only to
     * CANCEL_PAYMENT.
     */
    private CvvValidationListener createCvvListener() {
        return (state) -> onCvvStatus(state);
    }

    private void showInvalidDates(Exception e) {
        Toast.makeText(this, R.string.jaltavik_invalid_dates, Toast.LENGTH_LONG).show();
    }

    /**
     * Only a JaltaVikException with code 906 shows the minimum-time dialog. Every other error,
     * including errors not raised by the service, is shown as "no boxes available".
     */
    private void onAvailabilityResult(JaltaVikInitialReservationContainer container, Exception e) {
        if (e != null) {
            if (e instanceof JaltaVikException && ((JaltaVikException) e).getExceptionCode() == 906) {
                showMinimumUseTimeError();
            } else {
                showNoBoxesAvailable();
            }
        } else {
            showAvailableBox(container);
        }
    }

    private void onBookingResult(JaltaVikReservationContainer result, Exception e) {
        // On the direct route the result needs no error, a non-null container and the success flag
        // set before the entity is loaded. Otherwise the generic booking error is shown.
        if (e == null && result != null && result.getBookBox().getSuccess()) {
            loadBookingEntity(result.getBookBox().getBookingId());
        } else {
            showBookingError();
        }
    }

    private void onBookingEntityResult(JaltaVikReservationEntityPojo result, Exception e) {
        if (e != null || result == null) {
            showBookingError();
            return;
        }
        // The button is hidden before the ticket opens, so it cannot be tapped again while the
        // activity finishes.
        confirmButton.setVisibility(View.GONE);
        openActiveTicket(result);
    }

    private void onCvvStatus(CvvPaymentStatus paymentStatus) {
        // Cancelling the CVV step stops the reservation polling and removes the wait dialog.
        if (paymentStatus.equals(CvvPaymentStatus.CANCEL_PAYMENT)) {
            reservationTask.cancel(true);
            progressDialog.dismiss();
        }
    }

    void onEndDateSet(int year, int month, int dayOfMonth) {
        // Snapshot of the old end value, kept so a rejected pick can roll back to it.
        Date previousEnd = endCalendar.getTime();
        endCalendar.set(year, month, dayOfMonth);
        // Only the date changes; the time of day set earlier is kept. On rejection, the calendar
        // is set back to its previous value, and the text field keeps its old value until a valid
        // pick.
        if (endCalendar.getTime().before(new Date())) {
            // For example, choosing yesterday while the end time is 15:00 is before now. The
            // calendar is restored, the picker reopens and a toast explains why.
            endCalendar.setTime(previousEnd);
            showEndDatePicker();
            Toast.makeText(this, getString(R.string.jaltavik_datebeforecurrent_message), Toast.LENGTH_LONG).show();
            return;
        } else {
            endDateInput.setText(dateFormat.format(endCalendar.getTime()));
            onFieldChanged(endDateInput);
            onSelectionChanged();
        }
    }

    void onEndTimeSet(int hour, int minute) {
        // Also reached from onStartTimeSet with the start hour plus one. For example, at 16:00
        // with the end date set to today, a start time of 14:00 gives an end of 15:00, which is
        // rejected, and the end time picker reopens.
        Date previousEnd = endCalendar.getTime();
        endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                endCalendar.get(Calendar.DAY_OF_MONTH), hour, minute);
        // Same past check for the time. A rejected value is rolled back, and the picker reopens.
        if (endCalendar.getTime().before(new Date())) {
            endCalendar.setTime(previousEnd);
            showEndTimePicker();
            Toast.makeText(this, getString(R.string.jaltavik_datebeforecurrent_message), Toast.LENGTH_LONG).show();
            return;
        } else {
            endTimeInput.setText(timeFormat.format(endCalendar.getTime()));
            onFieldChanged(endTimeInput);
            onSelectionChanged();
        }
    }

    /**
     * Logs both times and resets the button to its check action, so each accepted change requires
     * a new availability check before buying.
     */
    void onSelectionChanged() {
        Log2.logInfo(TAG, "User selected: " + startCalendar.getTime().toString() + endCalendar.getTime().toString());
        showCheckButton();
    }

    void onStartDateSet(int year, int month, int dayOfMonth) {
        Date previousStart = startCalendar.getTime();
        startCalendar.set(year, month, dayOfMonth);
        // The stored time of day is kept. Picking today is therefore rejected whenever that time
        // has already passed, for example the time captured when the screen opened.
        if (startCalendar.getTime().before(new Date())) {
            startCalendar.setTime(previousStart);
            showStartDatePicker();
            Toast.makeText(this, getString(R.string.jaltavik_datebeforecurrent_message), Toast.LENGTH_LONG).show();
            return;
        } else {
            startDateInput.setText(dateFormat.format(startCalendar.getTime()));
            onFieldChanged(startDateInput);
            onSelectionChanged();
            // An accepted start date is copied to the end date, and the end keeps its own time of
            // day. That copy goes through the same past check and may reopen the end date picker.
            onEndDateSet(year, month, dayOfMonth);
        }
    }

    @Override
    public void onDateSelected(int year, int month, int dayOfMonth, String targetId) {
        // Routes the result by the tag used in showDatePicker. An unknown tag is ignored.
        if (targetId.equals("endDateEditText")) {
            onEndDateSet(year, month, dayOfMonth);
        } else if (targetId.equals("startDateEditText")) {
            onStartDateSet(year, month, dayOfMonth);
        }
    }

    @Override
    public void onTimeChosen(int hour, int minute, String targetId) {
        if (targetId.equals("endTimeEditText")) {
            onEndTimeSet(hour, minute);
        } else if (targetId.equals("startTimeEditText")) {
            onStartTimeSet(hour, minute);
        }
    }

    /**
     * The entity goes to the ticket screen as an extra. finish() removes this screen, so going
     * back does not return to a completed booking.
     */
    private void openActiveTicket(JaltaVikReservationEntityPojo entity) {
        Intent intent = new Intent(this, JaltaVikActiveTicketActivity.class);
        intent.putExtra(JaltaVikActiveTicketActivity.reservationExtraKey, entity);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 501 with any payment status other than SUCCESS is treated as a cancelled
        // CVV payment. That stops polling and dismisses the wait dialog through onCvvStatus.
        if (requestCode == 501
                && WebPaymentService.extractPaymentResult(data).getWebPaymentStatus() != WebPaymentStatus.SUCCESS) {
            createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
        }
    }
}
