/*
 * Shows one active box reservation passed in through the launching Intent and lets the user open
 * the box, extend the reservation or end it. On create, buttons are set from the reservation's
 * validity and timing, and asynchronous loads run in a fixed chain: first the location, then a
 * fresh copy of the reservation, then the location's price list. Each callback starts the next
 * load, and the last one closes the progress dialog. Opening needs a barcode scan that matches the
 * box's QR URL, then an open request and a retried wait request. Extending picks a date, checks it
 * with the server, confirms the offer and applies it. Ending fetches a price difference and hides
 * the action buttons, a timer refreshes the buttons at the reservation start, and back navigation
 * replaces the task with the main menu.
 */
package pl.melsavo.app.fragments.jaltaVik.activeTicket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import results.ResultListener;
import app.dialogs.AlertDialogs;
import app.support.Log2;
import app.ui.picker.DateTimePickerFragment;
import app.ui.picker.ListDialog;

import jaltavik.JaltaVikFormat;
import jaltavik.CheckReservationExtensionRequest;
import jaltavik.EndOrCancelReservationRequest;
import jaltavik.ExtendReservationRequest;
import jaltavik.GetActiveReservationsRequest;
import jaltavik.GetLocationRequest;
import jaltavik.GetPriceByLocationRequest;
import jaltavik.OpenBoxRequest;
import jaltavik.WaitForOpenBoxRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.jaltaVik.activeTicket.qr_scanner.BarcodeCaptureActivity;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikExtendReservationPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikLocationPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikOpenBoxContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikPriceDifference;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationEntityPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationExstensionContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikWaitForOpenBoxContainer;
import pl.melsavo.app.model.pojo.mobike.JaltaVikPriceContainer;
import pl.melsavo.app.task.RetryingRequestTask;

public class JaltaVikActiveTicketActivity extends AppCompatActivity {

    /**
     * Shared formatters from the format helper; fillDateTimeFields uses them to split each
     * timestamp into a date part and a time part.
     */
    public static final DateFormat dateFormat = JaltaVikFormat.Formatter.dateFormat;
    public static final DateFormat timeFormat = JaltaVikFormat.Formatter.timeFormat;
    private static final String TAG = JaltaVikActiveTicketActivity.class.getSimpleName();
    /**
     * Intent extra key under which the launcher must put the reservation; onCreate reads it back
     * and casts it to the reservation type.
     */
    public static String reservationExtraKey = "XD";

    private TextView locationText;
    private TextView priceText;
    private TextView boxNumberText;
    private Button showInfoButton;
    private Button openButton;
    private Button endUsageButton;
    private Button extendButton;
    private ProgressDialog progressDialog;
    private EditText startTimeEdit;
    private EditText startDateEdit;
    private EditText endTimeEdit;
    private EditText endDateEdit;
    /**
     * Replaced by the server copy in onReservationLoaded and changed in place by extension and
     * end; nearly every method dereferences it, so it must be set before they run.
     */
    private JaltaVikReservationEntityPojo reservation;
    /**
     * Stays null when the location lookup returns null; it is passed as is to the extension
     * confirmation view model.
     */
    private JaltaVikLocationPojo location;
    /**
     * Set by onPriceLoaded, to null as well if the load returned nothing; read by showPriceInfo,
     * whose click listener is installed only after a load has returned.
     */
    private JaltaVikPriceContainer priceContainer;
    /**
     * Kept from a successful open response so waitForOpenBox can read the open-box id from it.
     */
    private JaltaVikOpenBoxContainer openBoxContainer;
    /**
     * Created in scheduleStatusCheck and cancelled in onDestroy so its background thread does not
     * outlive the activity.
     */
    private Timer statusTimer;

    /**
     * These listener fields forward to private handlers; onCreate attaches the first three to the
     * buttons, and the date consumer is handed to the extension picker.
     */
    View.OnClickListener openClickListener = view -> onOpenClicked(view);
    View.OnClickListener extendClickListener = view -> onExtendClicked(view);
    View.OnClickListener endClickListener = view -> onEndClicked(view);
    DateTimePickerFragment.DateConsumer dateSelectListener = date -> onDateSelected(date);
    /**
     * Starts false; when true, onBarcodeScanned opens the box even if the scanned value differs
     * from the expected QR URL.
     */
    boolean skipNumberCheck = false;

    /**
     * Goes through the back dispatcher, so the callback registered in onCreate handles it and the
     * main menu opens.
     */
    private void goBack(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Shows the tariff held in priceContainer in a list dialog with a single Ok button.
     */
    private void showPriceInfo(View view) {
        new ListDialog.ListDialogBuilder()
                .setViewModel(priceContainer.getJaltaVikPrice())
                .setActivity(this)
                .setTitle(getString(R.string.jaltavik_tariff))
                .setPositiveText("Ok")
                .build().show();
    }

    /**
     * The error argument is not inspected: a null response or nested object throws inside the try
     * and is reported like an explicit failure. On success the response is stored before
     * startOpening, because waitForOpenBox reads the open-box id from it.
     */
    private void handleOpenBoxResponse(JaltaVikOpenBoxContainer response, Exception error) {
        try {
            if (response.getJaltaVikOpenBox().getSuccess()) {
                openBoxContainer = response;
                startOpening();
            } else {
                showCannotOpen();
            }
        } catch (Exception e) {
            showCannotOpen();
        }
    }

    /**
     * First step of the load chain. When the lookup returns null, the raw location id is shown
     * instead of a name, and loadReservation runs in both cases, so the chain continues either
     * way.
     */
    private void onLocationLoaded(JaltaVikLocationPojo locationPojo, Exception e) {
        if (locationPojo != null) {
            location = locationPojo;
            locationText.setText(locationPojo.getLocationName());
        } else {
            //set just the id when we cannot get the name
            locationText.setText(reservation.getLocationId().toString());
        }
        loadReservation();
    }

    /**
     * Last step of the chain; stores the container even when it is null, then refreshes the UI,
     * which also wires up the price info button.
     */
    private void onPriceLoaded(JaltaVikPriceContainer container, Exception error) {
        priceContainer = container;
        updateReservationUi();
    }

    /**
     * On a null response the reservation from the Intent is kept. The price label is overwritten
     * only when the fresh copy carries a price. The price load is started and the UI refreshed at
     * once, so the progress dialog is dismissed here and again in onPriceLoaded.
     */
    private void onReservationLoaded(JaltaVikReservationEntityPojo response, Exception error) {
        if (response != null) {
            reservation = response;
            if (reservation.getPrice() != null) {
                priceText.setText(String.format(getString(R.string.jaltavik_price), JaltaVikFormat.Formatter.formatPriceCents(this.reservation.getPrice())));
            }
        }
        loadPrice();
        updateReservationUi();
    }

    /**
     * Hides the open button after a confirmed open and reports success in a titled dialog.
     */
    private void showBoxOpened() {
        openButton.setVisibility(View.GONE);
        AlertDialogs.showTitledTextDialog(this, getString(R.string.jaltavik_success), getString(R.string.jaltavik_box_is_opened));
    }

    /**
     * Closes whichever progress dialog is current and makes the four date and time fields
     * non-focusable, so they act as read-only displays. It then refills them from the reservation
     * and installs the price info listener again.
     */
    private void updateReservationUi() {
        progressDialog.dismiss();
        startDateEdit.setFocusable(false);
        startTimeEdit.setFocusable(false);
        endDateEdit.setFocusable(false);
        endTimeEdit.setFocusable(false);
        fillDateTimeFields();
        showInfoButton.setOnClickListener(view -> showPriceInfo(view));
    }

    private void showNumberMismatch() {
        AlertDialogs.showTitledTextDialog(this, getString(R.string.jaltavik_failure), getString(R.string.jaltavik_number_mismatch));
    }

    /**
     * Used for every failure of the wait request, including errors that are not timeouts.
     */
    private void showOpeningTimeout() {
        AlertDialogs.showTitledTextDialog(this, getString(R.string.jaltavik_failure), "Opening box timeout");
    }

    /**
     * Writes only the formatted new price, without the price template used in onCreate and
     * onReservationLoaded.
     */
    private void showNewPrice(JaltaVikPriceDifference priceDifference) {
        this.priceText.setText(JaltaVikFormat.Formatter.formatPriceCents(priceDifference.getNewPrice()));
    }

    /**
     * Marks the reservation as ended locally with the current time and hides all three action
     * buttons. The end fields still show the expected end date if one is set, because
     * fillDateTimeFields prefers it over the end date.
     */
    private void endReservation(String price) {
        reservation.setEndDate(new Date());
        fillDateTimeFields();
        openButton.setVisibility(View.GONE);
        extendButton.setVisibility(View.GONE);
        endUsageButton.setVisibility(View.GONE);
    }

    /**
     * The response is cast to the open-box container and handled in handleOpenBoxResponse.
     */
    private void openBox() {
        new OpenBoxRequest(reservation.getId())
                .createTask(this)
                .executeWithListener((response, error1) -> handleOpenBoxResponse((JaltaVikOpenBoxContainer) response, error1));
    }

    /**
     * Can only show buttons or hide the open button; extend and end stay as they were unless
     * shown, since onCreate starts all of them hidden. A valid reservation past its end first gets
     * the open button made visible, then made invisible by the else branch, so the later branch
     * wins. A future start shows the end button even when the end is not in the future.
     */
    private void updateButtons() {
        if (reservation.isValid()) {
            openButton.setVisibility(View.VISIBLE);
        }
        if (reservation.isEndsInFuture()) {
            Log2.logInfo(TAG, "Reservation ends in future");
            extendButton.setVisibility(View.VISIBLE);
            endUsageButton.setVisibility(View.VISIBLE);
        } else {
            openButton.setVisibility(View.INVISIBLE);
        }
        if (reservation.isStartsInFuture()) {
            Log2.logInfo(TAG, "Reservation starts in future");
            endUsageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until the reservation is set. The end fields prefer the expected end date,
     * which an extension sets, and fall back to the stored end date only when it is null.
     */
    private void fillDateTimeFields() {
        if (reservation != null) {
            startDateEdit.setText(dateFormat.format(reservation.getStartDate()));
            startTimeEdit.setText(timeFormat.format(reservation.getStartDate()));
            if (reservation.getExpectedEndDate() == null) {
                endDateEdit.setText(dateFormat.format(reservation.getEndDate()));
                endTimeEdit.setText(timeFormat.format(reservation.getEndDate()));
            } else {
                endDateEdit.setText(dateFormat.format(reservation.getExpectedEndDate()));
                endTimeEdit.setText(timeFormat.format(reservation.getExpectedEndDate()));
            }
        }
    }

    /**
     * Starts the load chain with the reservation's location id; the result is cast and passed to
     * onLocationLoaded.
     */
    private void loadLocation() {
        new GetLocationRequest().fetchLocation(this, reservation.getLocationId(), (response, error) -> onLocationLoaded((JaltaVikLocationPojo) response, error));
    }

    /**
     * Third load, started from onReservationLoaded with the location id of the possibly refreshed
     * reservation.
     */
    private void loadPrice() {
        new GetPriceByLocationRequest(reservation.getLocationId())
                .createTask(this)
                .executeWithCallback((response, error) -> onPriceLoaded((JaltaVikPriceContainer) response, error));
    }

    /**
     * Second load, fetching the active reservation by the id of the one from the Intent.
     */
    private void loadReservation() {
        new GetActiveReservationsRequest()
                .fetchActiveReservation(this, reservation.getId(), (response, error) -> onReservationLoaded((JaltaVikReservationEntityPojo) response, error));
    }

    /**
     * Launches the scanner with request code 1; onActivityResult checks neither that code nor the
     * result code, and it acts on any returned Barcode extra.
     */
    private void startBarcodeScan() {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Schedules a single run at the reservation's start date; with a start already in the past,
     * Timer runs it at once. The task runs on the timer's background thread, so it switches to the
     * UI thread before touching any view.
     */
    private void scheduleStatusCheck() {
        statusTimer = new Timer();
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> updateStatus());
            }

            private void updateStatus() {
                updateButtons();
            }
        }, reservation.getStartDate());
    }

    /**
     * Replaces progressDialog with one for opening before the wait starts, so the dismiss calls in
     * the wait listener close this dialog.
     */
    private void startOpening() {
        progressDialog = RetryingRequestTask.createProgressDialog(this, getString(R.string.jaltavik_opening));
        waitForOpenBox();
    }

    /**
     * The new-task and clear-task flags remove this activity and everything below it, so the main
     * menu becomes the only screen in the task.
     */
    private void goToMainMenu() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Polls the box status for the open-box id saved by handleOpenBoxResponse, with a retry count
     * of 10, encryption on and the task's progress UI. Any error, a null result or a false success
     * flag goes to the failure path.
     */
    private void waitForOpenBox() {
        new WaitForOpenBoxRequest(openBoxContainer.getJaltaVikOpenBox().getOpenBoxId())
                .setEncrypted(true)
                .createTask(this)
                .setRetryCount(10)
                .withProgress()
                .executeWithListener(new ResultListener<JaltaVikWaitForOpenBoxContainer>() {
                    @Override
                    public void onResult(JaltaVikWaitForOpenBoxContainer result, Exception error) {
                        handleWaitResponse(result, error);
                    }

                    public void handleWaitResponse(JaltaVikWaitForOpenBoxContainer result, Exception error) {
                        if (error != null) {
                            onOpenFailed();
                        } else {
                            if (result != null && result.getJaltaVikWaitForOpenBox().getSuccess()) {
                                onOpenSucceeded();
                            } else {
                                onOpenFailed();
                            }
                        }
                    }

                    private void onOpenFailed() {
                        progressDialog.dismiss();
                        showOpeningTimeout();
                    }

                    private void onOpenSucceeded() {
                        progressDialog.dismiss();
                        showBoxOpened();
                    }
                });
    }

    private void showExtendDialog() {
        DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
        dateTimePickerFragment.callback = dateSelectListener;
        // The picker takes its prompt text, its initial date and its title from this source.
        dateTimePickerFragment.source = new DateTimePickerFragment.DateTimeSource() {
            @Override
            public String getDisplayDate() {
                return getString(R.string.jaltavik_how_extend_ticket);
            }

            @Override
            public Date getDate() {
                // The picker starts one hour after the current expected end. For example, an end
                // of 14:30 gives 15:30. The stored end date is used until an extension sets the
                // expected end date.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(reservation.getExpectedEndDate() != null ? reservation.getExpectedEndDate() : reservation.getEndDate());
                calendar.add(Calendar.HOUR, +1);
                return calendar.getTime();
            }

            @Override
            public String getTitle() {
                return getString(R.string.jaltavik_extending_ticket);
            }
        };
        // Shown under the tag "XD", the same string as the Intent extra key.
        dateTimePickerFragment.show(getSupportFragmentManager(), "XD");
    }

    /**
     * Both branches end in loadPriceDifference and differ only in the confirmation text, which
     * depends on whether the reservation still ends in the future. Cancel just dismisses the
     * dialog.
     */
    private void confirmEnd() {
        if (reservation.isEndsInFuture()) {
            AlertDialogs.showCustomButtonsDialog(this, getString(R.string.jaltavik_before_end_confirmation),
                    (dialog, i) -> onEndBeforeConfirmed(dialog, i), getString(R.string.jaltavik_confirm),
                    (dialog, i) -> dialog.dismiss(), getString(R.string.button_cancel));
        } else {
            AlertDialogs.showCustomButtonsDialog(this, getString(R.string.jaltavik_stop_confirmation),
                    (dialog, i) -> onStopConfirmed(dialog, i), getString(R.string.jaltavik_confirm),
                    (dialog, i) -> dialog.dismiss(), getString(R.string.button_cancel));
        }
    }

    /**
     * Lists the offered extension through ActiveTicketViewModel, which also gets the current
     * reservation, the possibly null location and this activity. Only the positive button commits;
     * the negative handler is empty.
     */
    private void showExtendConfirmation(JaltaVikExtendReservationPojo extendReservationPojo) {
        new ListDialog.ListDialogBuilder()
                .setViewModel(new ActiveTicketViewModel(extendReservationPojo, reservation, location, this))
                .setActivity(this)
                .setTitle(getString(R.string.jaltavik_extending_ticket))
                .setMessage(getString(R.string.jaltavik_please_confirm))
                .setPositiveText(getString(R.string.jaltavik_confirm))
                .setNegativeText(getString(R.string.button_cancel))
                .setListener(new ListDialog.DialogListener() {
                    @Override
                    public void onPositive() {
                        requestExtension(extendReservationPojo);
                    }

                    @Override
                    public void onNegative() {

                    }
                })
                .build().show();
    }

    private void showCannotEnd() {
        AlertDialogs.showTitledTextDialog(this, getString(R.string.jaltavik_failure), getString(R.string.jaltavik_cannot_end_usage_of_ticket));
    }

    private void showCannotExtend() {
        AlertDialogs.showTitledTextDialog(this, getString(R.string.jaltavik_failure), getString(R.string.jaltavik_cannot_extend_this_ticket));
    }

    private void showCannotOpen() {
        AlertDialogs.showTitledTextDialog(this, getString(R.string.jaltavik_failure), getString(R.string.jaltavik_cannot_open_box));
    }

    /**
     * Ending before the planned end and stopping share this request; the price difference it
     * returns is handled in onExtensionPriceLoaded.
     */
    private void loadPriceDifference() {
        new EndOrCancelReservationRequest(reservation.getId())
                .createTask(this)
                .executeWithListener((response, error) -> onExtensionPriceLoaded((JaltaVikPriceDifference) response, error));
    }

    /**
     * Commits the offered extension by its id; the pojo is passed on so onExtensionResponse can
     * read the new end date from it.
     */
    private void requestExtension(JaltaVikExtendReservationPojo extendReservationPojo) {
        new ExtendReservationRequest(extendReservationPojo.getExtensionId(), reservation.getId())
                .createTask(this)
                .executeWithListener((response, error) -> onExtensionResponse(extendReservationPojo, (JaltaVikPriceDifference) response, error));
    }

    /**
     * Asks the server whether the reservation can be extended to the picked date; the offer comes
     * back in onExtensionRequested.
     */
    private void requestExtensionTo(Date date) {
        new CheckReservationExtensionRequest(date, reservation.getId())
                .createTask(this)
                .executeWithListener((response, error) -> onExtensionRequested((JaltaVikReservationExstensionContainer) response, error));
    }

    /**
     * The confirmation is dismissed before the request starts, so it cannot be confirmed twice
     * from the same dialog.
     */
    private void onStopConfirmed(DialogInterface dialog, int i) {
        dialog.dismiss();
        loadPriceDifference();
    }

    private void onEndBeforeConfirmed(DialogInterface dialog, int i) {
        dialog.dismiss();
        loadPriceDifference();
    }


    /**
     * Handles the result of ending: on success the price-difference view model's text replaces the
     * price label and the reservation is ended locally.
     */
    private void onExtensionPriceLoaded(JaltaVikPriceDifference priceDifference, Exception error) {
        if (error != null) {
            error.printStackTrace();
            showCannotEnd();
        } else {
            String divisaion = priceDifference.getViewModel(this).getText();
            priceText.setText(divisaion);
            endReservation(divisaion);
        }
    }

    /**
     * On success the new expected end date is parsed from the extension's dateTo with the API
     * format and the fields are refreshed. If parsing fails the old dates stay, but the new price
     * is still shown, because showNewPrice runs after the try.
     */
    private void onExtensionResponse(JaltaVikExtendReservationPojo extendReservationPojo, JaltaVikPriceDifference response, Exception error) {

        if (error != null) {
            showCannotExtend();
        } else {
            try {
                reservation.setExpectedEndDate(JaltaVikFormat.ApiDates.dateTimeFormat.parse(extendReservationPojo.getDateTo()));
                updateReservationUi();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            showNewPrice(response);
        }
    }

    /**
     * An error shows the cannot-extend dialog; otherwise the offer inside the container goes to
     * the confirmation dialog.
     */
    private void onExtensionRequested(JaltaVikReservationExstensionContainer response, Exception error) {
        if (error != null) {
            error.printStackTrace();
            showCannotExtend();
        } else {
            showExtendConfirmation(response.getJaltaVikReservationExtension());
        }
    }

    private void onOpenClicked(View view) {
        startBarcodeScan();
    }

    private void onExtendClicked(View view) {
        showExtendDialog();
    }

    private void onEndClicked(View view) {
        confirmEnd();
    }

    /**
     * The picked date goes straight to the server check, with no local comparison against the
     * current end.
     */
    private void onDateSelected(Date date) {
        requestExtensionTo(date);
    }

    /**
     * Shows the scanned value in a snackbar, then compares it with the QR URL built from the box
     * number. On a mismatch it stops before any request is sent, unless skipNumberCheck is set.
     */
    void onBarcodeScanned(Barcode barcode) {
        Log2.logInfo(TAG, barcode.toString());
        String value = barcode.c;
        Log2.logInfo(TAG, "Scanned value: " + value);
        Snackbar snack = Snackbar.make(findViewById(R.id.select_location_main_view), getString(R.string.jaltavik_value_scanned) + value, Snackbar.LENGTH_LONG);
        snack.show();
        if (!JaltaVikFormat.qrInfoUrl(reservation.getNummer()).equals(value) && !skipNumberCheck) {
            showNumberMismatch();
            return;
        }
        openBox();
    }

    /**
     * Looks only for a Barcode under the "Barcode" extra; a missing intent, a missing bundle or a
     * value of another type is ignored without a message. The superclass call runs after the scan
     * is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Object parcel = bundle.get("Barcode");
                if (parcel instanceof Barcode) {
                    onBarcodeScanned((Barcode) parcel);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Order matters: views and listeners are bound first, then the reservation is read, buttons
     * are set from it, and only then is the progress dialog created and the load chain started,
     * because the loads and their callbacks use both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this, SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0));
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mobike_active_ticket);
        findViewById(R.id.charge_back_arrow).setOnClickListener(v -> goBack(v));
        // The action buttons start hidden; updateButtons reveals the ones that apply.
        findViewById(R.id.mobike_destructive_button2).setVisibility(View.GONE);
        findViewById(R.id.mobike_confirm_button).setVisibility(View.GONE);
        findViewById(R.id.mobike_confirm_button3).setVisibility(View.GONE);
        findViewById(R.id.mobike_confirm_button4).setVisibility(View.GONE);
        this.locationText = findViewById(R.id.mobike_booking_headline);
        this.boxNumberText = findViewById(R.id.box_nummer_textview);
        this.showInfoButton = findViewById(R.id.mobike_show_info_button);
        this.openButton = findViewById(R.id.mobike_confirm_button);
        this.endUsageButton = findViewById(R.id.mobike_destructive_button2);
        this.extendButton = findViewById(R.id.mobike_confirm_button3);
        this.startTimeEdit = findViewById(R.id.mobike_booking_start_time);
        this.startDateEdit = findViewById(R.id.mobike_booking_start_date);
        this.endTimeEdit = findViewById(R.id.mobike_booking_end_time);
        this.endDateEdit = findViewById(R.id.mobike_booking_end_date);
        this.priceText = findViewById(R.id.jaltavik_price_label);
        openButton.setOnClickListener(openClickListener);
        openButton.setText(R.string.jaltavik_open);
        endUsageButton.setOnClickListener(endClickListener);
        endUsageButton.setText(R.string.jaltavik_end_usage);
        extendButton.setOnClickListener(extendClickListener);
        extendButton.setText(R.string.jaltavik_extend);
        // The launcher must supply extras, because getExtras is dereferenced directly before the
        // reservation is looked up under reservationExtraKey.
        reservation = (JaltaVikReservationEntityPojo) getIntent().getExtras().get(reservationExtraKey);
        if (reservation != null && reservation.getPrice() != null) {
            priceText.setText(String.format(getString(R.string.jaltavik_price), JaltaVikFormat.Formatter.formatPriceCents(this.reservation.getPrice())));
        }
        if (reservation != null) {
            boxNumberText.setText(JaltaVikFormat.Formatter.boxLabel(reservation.getNummer(), true));
        }

        updateButtons();
        // Created before loadLocation so the callbacks in the chain have a dialog to dismiss.
        progressDialog = RetryingRequestTask.createDefaultProgressDialog(this);
        loadLocation();
        scheduleStatusCheck();
        // This enabled callback takes over back handling for the activity's lifetime, including
        // the dispatch from goBack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goToMainMenu();
            }
        });
    }
}
