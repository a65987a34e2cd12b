/*
 * Shows the user's current parking ticket and lets them extend or end it. On view creation the
 * ticket is read from the arguments or the active-ticket store, buffer info is fetched from the
 * server, and a background thread copies the license-plate state into the ticket, saves it, reacts
 * to states such as FINISHED or CANCELED on the UI thread, and fills the views. Extending builds a
 * date and/or time picker bounded by the tariff subarea's hours and keeps the chosen end in
 * mTicketEndTime. It then fetches a price and calls the extend action, whose callback reschedules
 * notifications and refreshes the screen. Ending goes through a confirmation or a validation
 * chooser and opens a summary fragment.
 */
package pl.melsavo.app.fragments.parking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus;
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService;

import androidx.core.content.ContextCompat;

import app.cache2.ActiveParkingTicketCache;
import app.cache2.ParkingAreasCache;
import app.cache2.ParkingTariffCache;

import app.actions.PayUPayments;
import app.actions.SecurePaymentAuth;

import app.callback.SuccessCompleteCallback;

import app.callback2.ParkingTicketCallback;
import app.callback2.ParkingTicketListener;

import app.dialogs.AlertDialogs;

import app.parking.ParkingTariffLoader;
import app.parking.ParkingTicketActions;

import app.persistence.ServerInfoCache;

import app.support.MoneyFormat;
import app.support.TimeUtils;

import app.util.FragmentKt;

import dialogs.DialogUtils;

import device.identity.SelectedProvidersStore;

import notification.scheduling.NotificationScheduler;

import sync.ElapsedTimeCalculator;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import parking.GetParkingBufferInfo;
import parking.GetParkingTicketPrice;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.accessors.ParkingHistoryAccessor;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.exceptions.TicketAlreadyExpiredException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlateInfo;
import pl.melsavo.app.model.pojo.parking.ExceptionWithTicket;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingBufferContainer;
import pl.melsavo.app.model.pojo.parking.ParkingTariff;
import pl.melsavo.app.model.pojo.parking.ParkingTariffServerInfo;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.server.ServerInfo;
import pl.melsavo.app.notification.data.parking.NotificationEnd;
import pl.melsavo.app.notification.data.parking.NotificationStart;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.ServerInfoUpdateTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

import kotlin.Unit;

public class ActiveParkingTicketFragment extends MelsavoBaseFragment {

    /**
     * Ticket shown and acted on by every action here. It is replaced by the extension callback,
     * and when it is null refreshTicketData closes the screen.
     */
    private ParkingTicket mActiveParkingTicket;
    /**
     * Last buffer info received from the server. It is written on the main thread and read by
     * syncTicketState on a worker thread.
     */
    private ParkingBufferContainer mActiveTicketBufferContainer;
    private Button mFinishParkingTicket;
    private Button mExtendParkingTicket;
    /**
     * Extension dialog currently built by the extend handlers, kept so dismissAndNotify can close
     * it.
     */
    private Dialog mExtentionDialog;
    /**
     * Minutes sent with the extension request: minutes from the current expiration to
     * mTicketEndTime plus the ticket's existing duration.
     */
    private int mExtendedDuration = 0;
    /**
     * Set only when the WITH_ACTION argument equals SUMMARY_TICKET_FROM_HISTORY; it picks which
     * callback dismissAndNotify uses.
     */
    private boolean calledFromHistory = false;
    /**
     * Set by every end-ticket path so isTicketExpired reports false and the end notification is
     * still scheduled; scheduleEndNotifications resets it.
     */
    private boolean endTicketWasPressed = false;
    /**
     * End time picked in the dialogs. The date comes from the date picker or the validation date,
     * the time from the time picker, and the seconds are always forced to 59.
     */
    private final Calendar mTicketEndTime = new GregorianCalendar();
    /**
     * Zero means not started; the first call to getElapsedFetchTime stores a start value and later
     * calls reuse it.
     */
    private long startFetchResponseByOrderTime = 0;
    /**
     * Expiration day combined with the subarea's closing hour and minute, rebuilt each time a time
     * picker dialog is created.
     */
    private Calendar mParkingTariffEndTime;

    /**
     * Dismisses any earlier progress dialog so only one is shown. The new one is non-cancelable
     * and stays until an extendParkingTicketAssistant callback dismisses it.
     */
    private void showExtendingProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getString(R.string.please_wait));
        mProgressDialog.setMessage(getString(R.string.apt_extending_parking_ticket));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * While an end action is in progress this always answers false. Otherwise it compares the
     * ticket's parsed valid-to date with the current wall-clock time.
     */
    private boolean isTicketExpired(ParkingTicket ticket) {
        if (endTicketWasPressed) {
            return false;
        } else {
            long ticketExpiryDateTime = NotificationScheduler.parseDateTime(ticket.getValidToDate());
            long now = System.currentTimeMillis();
            return now > ticketExpiryDateTime;
        }
    }

    /**
     * Picks the extend handler by comparing the ticket's expiration with the subarea's daily end
     * time, and always binds the finish handler. If server info or the area is missing and nothing
     * throws, no extend listener is set in this call.
     */
    private void setupButtonListeners() {
        ParkingAreaListElement area = null;
        ParkingTariffSubarea subarea = null;
        try {
            area = ParkingAreasCache.findParkingAreaByName(getActivity(), mActiveParkingTicket.getName());
            // The area is marked as selected in the provider store before the tariff lookup.
            SelectedProvidersStore.setParkingAreaSelected(getActivity(), area, true);
            ServerInfo serverInfo = ServerInfoCache.loadServerInfo(getActivity());
            if (serverInfo != null && area != null) {
                ParkingTariffServerInfo serverInfo_ParkingTariff = serverInfo.getParkingTariffServerInfo(area.getId());
                if (serverInfo_ParkingTariff != null) {
                    ParkingTariff tariff = ParkingTariffCache.loadTariff(getActivity(), area.getId());
                    // Subarea is looked up by the server's current pricing mode and the ticket's
                    // subarea id, narrowed to int.
                    subarea = tariff.getParkingConfigData().getParkingTariffSubareaById(serverInfo_ParkingTariff.getCurrentPricingMode(), (int) mActiveParkingTicket.getSubareaId().longValue());
                } else {
                    // No tariff info for this area, so server info is refreshed. Subarea stays
                    // null, so getEndTime below throws and the catch block installs the fallback
                    // extend handler.
                    new ServerInfoUpdateTask(getActivity()).execute(true);
                }
                String subareaEndTime = subarea.getEndTime();
                Calendar parkingTicketEndTime = mActiveParkingTicket.getExpirationDate();
                SimpleDateFormat simpleDataFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                Calendar validTo = Calendar.getInstance();
                // Subarea end is parsed as "HH:mm", so "18:00" yields hour 18 and minute 0; a
                // parse failure lands in the catch block.
                validTo.setTime(simpleDataFormat.parse(subareaEndTime));
                // The expiration Calendar gets its time of day replaced by the subarea end, with
                // seconds cleared, so the next check compares against the closing time on the
                // expiration day.
                parkingTicketEndTime.set(Calendar.HOUR_OF_DAY, validTo.get(Calendar.HOUR_OF_DAY));
                parkingTicketEndTime.set(Calendar.MINUTE, validTo.get(Calendar.MINUTE));
                parkingTicketEndTime.set(Calendar.SECOND, 0);
                // Example: with an expiration at 17:30 and a subarea end of 18:00, extending is
                // offered; an expiration at 18:00 is not before the end, so the too-late message
                // is bound instead.
                if (mActiveParkingTicket.getExpirationDate().before(parkingTicketEndTime)) {
                    mExtendParkingTicket.setOnClickListener(this::onExtendClicked);
                } else {
                    mExtendParkingTicket.setOnClickListener(this::onExtendTooLate);
                }
            }
        } catch (Exception e) {
            // Any failure above binds the fallback handler, which rebuilds the dialog on click.
            // The tariff is reloaded in the background with callbacks that ignore the result.
            mExtendParkingTicket.setOnClickListener(this::onExtendFallbackClicked);
            if (area != null) {
                ParkingTariffLoader.updateTariffAsync(getActivity(), area, new SuccessCompleteCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // NOP
                    }

                    @Override
                    public void onComplete() {
                        // NOP
                    }
                });
            }
        }
        // The finish listener is bound on every path. It captures the subarea, which may be null,
        // and onFinishClicked then treats it as having no finish-later option.
        final ParkingTariffSubarea finalSubarea = subarea;
        mFinishParkingTicket.setOnClickListener(view -> onFinishClicked(finalSubarea, view));
    }

    /**
     * Returns null when the area, tariff or subarea cannot be resolved, and the extend handlers
     * then show a tariff-loading error. A non-all-day subarea gets the time picker directly; an
     * all-day subarea first gets a date picker whose confirm opens the time picker.
     */
    private Dialog createExtensionDialog() {
        ParkingAreaListElement area = null;
        ParkingTariffSubarea subarea = null;
        try {
            area = ParkingAreasCache.findParkingAreaByName(getActivity(), mActiveParkingTicket.getName());
            if (area == null) {
                // If the lookup by ticket name finds nothing, the area is looked up by the
                // ticket's tariff id.
                area = ParkingAreasCache.findParkingAreaById(getActivity(), mActiveParkingTicket.getParkingTariffId());
            }
            if (area == null) return null;

            SelectedProvidersStore.setParkingAreaSelected(getActivity(), area, true);

            ServerInfo serverInfo = ServerInfoCache.loadServerInfo(getActivity());
            if (serverInfo != null) {
                ParkingTariffServerInfo serverInfo_ParkingTariff = serverInfo
                        .getParkingTariffServerInfo(area.getId());
                if (serverInfo_ParkingTariff != null) {
                    ParkingTariff tariff = ParkingTariffCache.loadTariff(getActivity(), area.getId());
                    if (tariff == null) return null;
                    subarea = tariff.getParkingConfigData().getParkingTariffSubareaById(serverInfo_ParkingTariff
                            .getCurrentPricingMode(), (int) mActiveParkingTicket.getSubareaId().longValue());
                } else {
                    //Trigger Update Task because of missing Tariff
                    new ServerInfoUpdateTask(getActivity()).execute(true);
                }
            }
        } catch (FatalException | FileNotFoundException | SerializationException e) {
            // Only these three exception types are handled. The tariff is reloaded in the
            // background, and because subarea is still null the method returns null below.
            if (area != null) {
                ParkingTariffLoader.updateTariffAsync(getActivity(), area, new SuccessCompleteCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // NOP
                    }

                    @Override
                    public void onComplete() {
                        // NOP
                    }
                });
            }
        }
        if (subarea == null) {
            return null;
        }
        if (!subarea.isAllday()) {
            return createTimePickerDialog(subarea, false);
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View customView = inflater.inflate(R.layout.dialog_timepicker_for_ext_parking_ticket, null, false);
        TimePicker timePicker = customView.findViewById(R.id.tetp_timePicker);
        DatePicker datePicker = customView.findViewById(R.id.tetp_datePicker);
        timePicker.setVisibility(View.GONE);
        datePicker.setVisibility(View.VISIBLE);
        // The earliest selectable date is the expiration instant's millisecond time plus the
        // subarea's minimum duration value.
        long minDate = mActiveParkingTicket.getExpirationDate().getTime().getTime() + subarea.getMinimumDuration();
        datePicker.setMinDate(minDate);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setInverseBackgroundForced(true);
        builder.setView(customView);
        AlertDialog dialog = builder.create();
        Button confirmExtendButton = customView.findViewById(R.id.tetp_extendButton);
        ParkingTariffSubarea finalSubarea = subarea;
        // Confirming copies the picked date into mTicketEndTime and opens the time picker with
        // isAllDay true, so that date is kept.
        confirmExtendButton.setOnClickListener((view) -> onDatePickerExtendClicked(datePicker, dialog, finalSubarea, view));
        return dialog;
    }

    /**
     * With isAllDay false, the date of mTicketEndTime is taken from the validation date; with
     * true, the date picker has already set it. The initial time is the later of the expiration
     * time and the subarea start, and it also becomes the lower bound enforced by onTimeChanged.
     */
    private Dialog createTimePickerDialog(ParkingTariffSubarea sub, boolean isAllDay) {

        int currentParkingDurationMinutes;
        final int currentMinute;

        if (!isAllDay) {
            Calendar parkingTicketExpirationDate = mActiveParkingTicket.getValidationDate();
            mTicketEndTime.set(Calendar.YEAR, parkingTicketExpirationDate.get(Calendar.YEAR));
            mTicketEndTime.set(Calendar.MONTH, parkingTicketExpirationDate.get(Calendar.MONTH));
            mTicketEndTime.set(Calendar.DAY_OF_MONTH, parkingTicketExpirationDate.get(Calendar.DAY_OF_MONTH));
        }

        // Start time is expected as "HH:mm"; index 0 is the hour and index 1 the minute.
        String[] subareaStartTime = sub.getStartTime().split(":");
        int currentHourOfEndDay = mActiveParkingTicket.getExpirationDate().get(Calendar.HOUR_OF_DAY);
        currentMinute = mActiveParkingTicket.getExpirationDate().get(Calendar.MINUTE);
        // Example: expiration 07:40 and start "08:00" gives 08:00; expiration 08:10 and start
        // "08:30" gives 08:30 (second branch); expiration 09:15 gives 09:15 (last branch).
        if (Integer.parseInt(subareaStartTime[0]) > mActiveParkingTicket.getExpirationDate().get(Calendar.HOUR_OF_DAY)) {
            currentHourOfEndDay = Integer.parseInt(subareaStartTime[0]);
            currentParkingDurationMinutes = 0;
        } else if (Integer.parseInt(subareaStartTime[0]) == mActiveParkingTicket.getExpirationDate().get(Calendar.HOUR_OF_DAY) && Integer.parseInt(subareaStartTime[1]) > mActiveParkingTicket.getExpirationDate().get(Calendar.MINUTE)) {
            currentParkingDurationMinutes = Integer.parseInt(subareaStartTime[1]);
        } else {
            currentParkingDurationMinutes = currentMinute;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View customView = inflater.inflate(R.layout.dialog_timepicker_for_ext_parking_ticket, null, false);
        TimePicker timePicker = customView.findViewById(R.id.tetp_timePicker);
        DatePicker datePicker = customView.findViewById(R.id.tetp_datePicker);
        timePicker.setVisibility(View.VISIBLE);
        datePicker.setVisibility(View.GONE);

        mParkingTariffEndTime = new GregorianCalendar();
        mParkingTariffEndTime.setTime(mActiveParkingTicket.getExpirationDate().getTime());
        // End time is split the same way and reused by onTimeChanged as the upper clamp.
        String[] subareaEndTime = sub.getEndTime().split(":");
        mParkingTariffEndTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(subareaEndTime[0]));
        mParkingTariffEndTime.set(Calendar.MINUTE, Integer.parseInt(subareaEndTime[1]));
        mParkingTariffEndTime.set(Calendar.SECOND, 0);

        // Hours and minutes are folded into minutes and split back. For example, 9:15 gives 555,
        // then 9 and 15; these are the lower bound handed to the listener.
        final long totalMinutes = (currentHourOfEndDay * 60L) + currentParkingDurationMinutes;
        final int totalHoursOfActiveParkingTicket = (int) (totalMinutes / 60);
        final int totalMinutesOfActiveParkingTicket = (int) (totalMinutes % 60);
        if (isSameDay(mActiveParkingTicket.getExpirationDate(), mTicketEndTime)) {
            currentHourOfEndDay = totalHoursOfActiveParkingTicket;
            currentParkingDurationMinutes = totalMinutesOfActiveParkingTicket;
        }
        timePicker.setHour(currentHourOfEndDay);
        timePicker.setMinute(currentParkingDurationMinutes);

        // mTicketEndTime is preset to the initial picker time, so confirming without touching the
        // picker extends to that time at second 59.
        mTicketEndTime.set(Calendar.HOUR_OF_DAY, currentHourOfEndDay);
        mTicketEndTime.set(Calendar.MINUTE, currentParkingDurationMinutes);
        mTicketEndTime.set(Calendar.SECOND, 59);

        // The 12- or 24-hour display follows the device setting.
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getActivity()));

        Calendar validToTime = new GregorianCalendar();
        validToTime.setTime(mActiveParkingTicket.getExpirationDate().getTime());
        validToTime.add(Calendar.MINUTE, sub.getMinimumDuration());

        // flags will be bubbled to lambda expression, so .. making it array
        boolean[] flags = {true, false, false};

        // flags[0] guards against re-entry when onTimeChanged calls setHour or setMinute, which
        // fire this listener again. flags[1] and flags[2] make the minimum and maximum alerts show
        // once per dialog.
        timePicker.setOnTimeChangedListener((tp, hour, minute) -> onTimeChanged(flags, totalHoursOfActiveParkingTicket, totalMinutesOfActiveParkingTicket, totalMinutes, subareaEndTime, sub, tp, hour, minute));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setInverseBackgroundForced(true);
        builder.setView(customView);
        AlertDialog dialog = builder.create();
        Button confirmExtendButton = customView.findViewById(R.id.tetp_extendButton);
        confirmExtendButton.setOnClickListener((v) -> onExtendConfirmed(dialog, v));
        return dialog;
    }

    /**
     * When the global enabled flag is set, the ticket's notification flag is forced on. Nothing is
     * scheduled if the flag is off or the ticket is expired. Otherwise the before-end reminder is
     * cancelled and the end notification is triggered at the current time.
     */
    private void scheduleEndNotifications(ParkingTicket parkingTicket) {
        if (NotificationScheduler.enabled) {
            parkingTicket.setNotification(true);
        }
        if (!parkingTicket.isNotification()) return;
        if (isTicketExpired(parkingTicket)) return;
        NotificationEnd notificationEndBefore = NotificationScheduler.createParkingEndBeforeNotification(requireContext(), parkingTicket);
        NotificationScheduler.cancelNotification(requireContext(), notificationEndBefore);
        NotificationEnd notificationEnd = NotificationScheduler.createParkingEndNotification(requireContext(), parkingTicket);
        notificationEnd.setTriggerDate(NotificationScheduler.currentDateTime());
        NotificationScheduler.scheduleNotification(requireContext(), notificationEnd);
        endTicketWasPressed = false;
    }

    /**
     * Used after a successful extension; it schedules three notifications for the updated ticket
     * when its notification flag is on.
     */
    private void scheduleStartNotifications(ParkingTicket parkingTicket) {
        if (NotificationScheduler.enabled) {
            parkingTicket.setNotification(true);
        }
        if (!parkingTicket.isNotification()) return;
        NotificationStart notificationStart = NotificationScheduler.createParkingExtendNotification(requireContext(), parkingTicket);
        NotificationEnd notificationEndBefore = NotificationScheduler.createParkingEndBeforeNotification(requireContext(), parkingTicket);
        NotificationEnd notificationEnd = NotificationScheduler.createParkingEndNotification(requireContext(), parkingTicket);
        NotificationScheduler.scheduleNotification(requireContext(), notificationStart);
        NotificationScheduler.scheduleNotification(requireContext(), notificationEndBefore);
        NotificationScheduler.scheduleNotification(requireContext(), notificationEnd);
    }

    private void startExtension() {
        showExtendingProgress();
        // The duration comes from mExtendedDuration, which extendTicket sets, and all results
        // arrive in extendParkingTicketAssistant.
        ParkingTicketActions.extendParkingTicket(getActivity(), mActiveParkingTicket, mExtendedDuration, extendParkingTicketAssistant);
    }

    /**
     * Receives extension results. Errors dismiss the progress dialog and show the exception. A
     * loaded ticket reschedules notifications, replaces the current ticket and refreshes the
     * screen.
     */
    ParkingTicketCallback extendParkingTicketAssistant = new ParkingTicketCallback() {
        @Override
        public void onError(Exception e) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            AlertDialogs.showExceptionDialog(getActivity(), e, (dialog, which) -> {
                //NOP
            });
        }

        @Override
        public void onTicketLoaded(ParkingTicket parkingTicket) {
            scheduleStartNotifications(parkingTicket);

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mActiveParkingTicket = parkingTicket;
            // Buttons are rebound because the new expiration may now fall at or after the subarea
            // end.
            setupButtonListeners();
            refreshTicketData();
        }

        @Override
        public void onOrderBought(BuyTicketOrderResponse response) {
            // A paid order does not yet return a ticket; the extension continues in
            // handleBuyOrderResponse.
            handleBuyOrderResponse(response);
        }

        @Override
        public void onErrorWithTicket(Exception e, ParkingTicket parkingTicket) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Only an already-expired ticket leaves the screen, to the summary fragment; other
            // errors just close the progress dialog.
            if (e instanceof TicketAlreadyExpiredException) {
                MainApplicationFragment.firstLaunch = true;
                ParkingTicketSummaryFragment summaryFragment = new ParkingTicketSummaryFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("SUMMARY_TICKET", parkingTicket);
                summaryFragment.setArguments(bundle);
                getCallback().onFragmentOpened(summaryFragment);
            }
        }
    };

    /**
     * A negative elapsed time stores the current time under ACTION_CLOSE and reports an unknown
     * error through the assistant. Otherwise the extension is completed after payment, with the
     * elapsed time passed along.
     */
    private void handleBuyOrderResponse(BuyTicketOrderResponse ticketResponse) {
        long estimatedTime = getElapsedFetchTime();
        if (estimatedTime < 0) {
            //get default shared preferences
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("ACTION_CLOSE", System.currentTimeMillis()).apply();
            extendParkingTicketAssistant.onError(new UnknownException(getString(R.string.unknown_parking_ticket_excepcion)));
        } else {
            ParkingTicketActions.extendTicketAfterPayment(getActivity(), ticketResponse, extendParkingTicketAssistant, estimatedTime);
        }
    }

    /**
     * code is null for an immediate end or a formatted timestamp for a chosen end time. On success
     * the end notifications are scheduled and the summary fragment opens with the ticket under
     * SUMMARY_TICKET.
     */
    private void endTicket(String code) {

        ParkingTicketListener parkingTicketListener = new ParkingTicketListener() {
            @Override
            public void onError(Exception exception) {
                AlertDialogs.showExceptionDialog(getActivity(), exception, (dialog, which) -> {
                    //NOP
                });
            }

            @Override
            public void onTicketLoaded(ParkingTicket parkingTicket) {
                //schedule end notifications
                scheduleEndNotifications(parkingTicket);
                //show Summary Fragment
                MainApplicationFragment.firstLaunch = true;
                ParkingTicketSummaryFragment summaryFragment = new ParkingTicketSummaryFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("SUMMARY_TICKET", parkingTicket);
                summaryFragment.setArguments(bundle);
                getCallback().onFragmentOpened(summaryFragment);
            }
        };
        ParkingTicketActions.endParkingTicket(getActivity(), mActiveParkingTicket, parkingTicketListener, code);
    }

    /**
     * When opened from history it goes one step back; otherwise it returns to the main screen.
     */
    @Override
    public void dismissAndNotify() {
        // Progress and any extension dialog are closed before navigating so no window is left
        // attached.
        hideProgress();
        dismissExtensionDialog();
        if (!calledFromHistory) {
            getCallback().onDialogDismissed();
        } else {
            getCallback().showMessage("");
        }
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        // Back navigation goes to dismissAndNotify; onResume binds the activity toolbar to the
        // same action.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(this::onBackPressedClick);
        toolbar.setSubtitle("");
        toolbar.setTitle(R.string.go_back);
        setupBackArrow(toolbar);
    }

    /**
     * A null ticket closes the screen. Otherwise the buttons are rebound and buffer info is
     * fetched by ticket id. On success the container is attached and saved to the active store,
     * then the state sync runs in the background. A failure closes the screen, and an empty result
     * does nothing.
     */
    protected void refreshTicketData() {
        if (mActiveParkingTicket != null) {
            setupButtonListeners();
            GetParkingBufferInfo getParkingBufferInfoRequest = new GetParkingBufferInfo(mActiveParkingTicket.getTicketId());
            RetryingRequestTask fetchParkingBufferInfo = new RetryingRequestTask(getActivity(), getParkingBufferInfoRequest);
            fetchParkingBufferInfo.setSuspended(true);
            fetchParkingBufferInfo.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        // A failed cast is swallowed, and the field keeps its previous value.
                        mActiveTicketBufferContainer = (ParkingBufferContainer) result;
                    } catch (Exception e) {
                        // NOP
                    }
                    if (null != mActiveTicketBufferContainer) {
                        mActiveParkingTicket.setParkingBufferContainer(mActiveTicketBufferContainer);
                        ActiveTicketsAccessor activeTicketsAccessor = ActiveTicketsAccessor.getInstance(getActivity());
                        if (null != activeTicketsAccessor) {
                            activeTicketsAccessor.addActiveTicket(getActivity(), mActiveParkingTicket);
                        }
                        activeTicketsAccessor.getActiveParkingTicket(getActivity());
                        mActiveTicketBufferContainer.getLicensePlateInfo();
                        if (mActiveParkingTicket.getmParkingBufferContainer().getLicensePlateInfo() != null) {
                            String state = mActiveTicketBufferContainer.getLicensePlateInfo().getState();
                            if (state != null) {
                                state.equals("BOOKED");
                            }
                        }
                    }
                    // The sync runs even with no container; it then fills the views with an empty
                    // state.
                    syncTicketStateAsync(mRootView);
                }

                @Override
                public void onFailure(Exception exception) {
                    dismissAndNotify();
                }

                @Override
                public void onEmpty() {
                }
            });
            fetchParkingBufferInfo.execute();
        } else {
            dismissAndNotify();
        }
    }

    /**
     * A plain thread runs the sync so the store writes happen off the UI thread; all view work is
     * posted back with runOnUiThread.
     */
    private void syncTicketStateAsync(ViewGroup rootView) {
        new Thread(() -> syncTicketState(rootView)).start();
    }

    /**
     * Empty state means no plate info. Any non-empty state overwrites the duration, price and
     * dates from the plate info and saves the ticket to the active and history stores. FINISHED
     * ends the ticket and CANCELED shows a message; both skip filling the views. PARKING hides the
     * finish button, and TIMEOUT shows a message before the views are filled.
     */
    private void syncTicketState(ViewGroup rootView) {
        String state = "";
        if (null != mActiveTicketBufferContainer) {
            if (mActiveTicketBufferContainer.getLicensePlateInfo() != null)
                state = mActiveTicketBufferContainer.getLicensePlateInfo().getState();
            if (!state.equals("")) {
                LicensePlateInfo licensePlateInfo = mActiveTicketBufferContainer.getLicensePlateInfo();
                int duration = licensePlateInfo.getDuration();
                long price = licensePlateInfo.getPrice();
                String expirationDate = licensePlateInfo.getExpectedEndTime();
                String validationDate = licensePlateInfo.getStartTime();
                mActiveParkingTicket.setDuration(duration);
                mActiveParkingTicket.setPrice(price);
                mActiveParkingTicket.setExpirationDate(expirationDate);
                mActiveParkingTicket.setValidationDate(validationDate);

                ActiveTicketsAccessor activeTicketsAccessor = ActiveTicketsAccessor.getInstance(getActivity());
                if (null != activeTicketsAccessor) {
                    activeTicketsAccessor.addActiveTicket(getActivity(), mActiveParkingTicket);
                }

                ParkingHistoryAccessor parkingHistoryAccessor = ParkingHistoryAccessor.getInstance(getActivity());
                if (null != parkingHistoryAccessor) {
                    parkingHistoryAccessor.add(getActivity(), mActiveParkingTicket);
                }
                if (state.equals("FINISHED")) {
                    if (null == getActivity()) {
                        return;
                    }
                    getActivity().runOnUiThread(this::handleTicketFinished);
                    return;
                } else if (state.equals("PARKING")) {
                    getActivity().runOnUiThread(this::hideFinishButton);
                } else if (state.equals("CANCELED")) {
                    getActivity().runOnUiThread(this::handleTicketCanceled);
                    return;
                } else if (state.equals("TIMEOUT")) {
                    getActivity().runOnUiThread(this::showTicketTimeoutMessage);
                }
            }
        }

        // The views are filled only while the fragment is still attached to an activity.
        if (getActivity() != null) {
            String finalState = state;
            getActivity().runOnUiThread(() -> fillTicketViews(rootView, finalState));
        }
    }

    private void hideFinishButton() {
        mFinishParkingTicket.setVisibility(View.GONE);
    }

    private void handleTicketFinished() {
        hideProgress();
        endTicket(null);
    }

    private void handleTicketCanceled() {
        hideProgress();
        showTicketCanceledMessage();
    }

    private void showTicketTimeoutMessage() {
        AlertDialogs.showMessageResDialog(getActivity(), R.string.msg_parking_ticket_timeout, null);
    }

    /**
     * Views are filled from the current ticket. BOOKED replaces the validity header and shows the
     * duration in place of the end time. The main view is revealed and the progress shown since
     * onCreate is hidden.
     */
    private void fillTicketViews(ViewGroup rootView, String state) {
        String plates = mActiveParkingTicket.getLicensePlate();
        String validFor = mActiveParkingTicket.getBasicName();
        String currentExpirationTime = mActiveParkingTicket.getFormattedExpirationDate();
        String price = mActiveParkingTicket.getFormattedPrice();
        String ticketId = mActiveParkingTicket.getTicketId();

        View platesView = rootView.findViewById(R.id.plates_number);
        TextView platesTv = (TextView) platesView;
        View validForView = rootView.findViewById(R.id.apt_valid_for);
        TextView validForTv = (TextView) validForView;
        View validUntilView = rootView.findViewById(R.id.apt_valid_time);
        TextView validUntilTv = (TextView) validUntilView;
        View validityTimeView = rootView.findViewById(R.id.apt_valid_time_header);
        TextView validityTimeTv = (TextView) validityTimeView;
        View maxFeeView = rootView.findViewById(R.id.apt_max_fee);
        TextView maxFeeTv = (TextView) maxFeeView;
        View ticketCodeView = rootView.findViewById(R.id.ticket_id_text);
        TextView ticketCodeTv = (TextView) ticketCodeView;
        View taxInfoView = rootView.findViewById(R.id.tax_info);
        TextView taxInfoTv = (TextView) taxInfoView;
        View taxInfoView2 = rootView.findViewById(R.id.tax_info2);
        TextView taxInfoTv2 = (TextView) taxInfoView2;

        platesTv.setText(plates);
        maxFeeTv.setText(price);
        ticketCodeTv.setText(ticketId);
        validForTv.setText(validFor);
        if (null != state && state.equals("BOOKED")) {
            validityTimeTv.setText(R.string.apt_validityTime_booked);
            validUntilTv.setText(getString(R.string.apt_state_booked, mActiveParkingTicket.getDuration()));
        } else {
            validUntilTv.setText(currentExpirationTime);
        }
        showTaxInfo(taxInfoTv);
        mRootView.findViewById(R.id.main_view).setVisibility(View.VISIBLE);
        hideProgress();
    }

    /**
     * The fee is formatted from cents, and Constants.firstRun chooses between two string
     * resources. A fee of zero or less hides the view.
     */
    private void showTaxInfo(TextView taxInfoView) {

        String taxInfo;
        if (Constants.firstRun) {
            String formattedFee = MoneyFormat.formatCents(mActiveParkingTicket.getFeePrice());
            taxInfo = getString(R.string.npt_tax_info_de, formattedFee);
        } else {
            String formattedFee = MoneyFormat.formatCents(mActiveParkingTicket.getFeePrice());
            taxInfo = getString(R.string.npt_tax_info_pl, formattedFee);
        }

        if (mActiveParkingTicket.getFeePrice() > 0) {
            taxInfoView.setText(taxInfo);
        } else {
            taxInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogResult(int which) {
        // Only choice 0 closes the screen; other choices are ignored.
        if (which == 0) {
            dismissAndNotify();
        }
    }

    private void dismissExtensionDialog() {
        if (mExtentionDialog != null) {
            mExtentionDialog.dismiss();
        }
    }

    /**
     * Compares year and day of year, each read in its own calendar's time zone.
     */
    private boolean isSameDay(Calendar date, Calendar anotherDate) {
        return date.get(Calendar.YEAR) == anotherDate.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == anotherDate.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Does nothing without an activity. An argument ticket has priority; otherwise the ticket
     * comes from the active-ticket store and may still be null.
     */
    private void readArguments() {
        if (getActivity() == null) return;
        Bundle data = getArguments();
        if (null != data && data.containsKey("WITH_ACTION") && data.getString("WITH_ACTION").equals("SUMMARY_TICKET_FROM_HISTORY")) {
            calledFromHistory = true;
        }
        if (null != data && data.containsKey("ACTIVE_PARKING_TICKET")) {
            mActiveParkingTicket = (ParkingTicket) data.getSerializable("ACTIVE_PARKING_TICKET");
        }
        if (mActiveParkingTicket == null) {
            ActiveTicketsAccessor activeTicketsAccessor = ActiveTicketsAccessor.getInstance(getActivity());
            if (null != activeTicketsAccessor) {
                mActiveParkingTicket = activeTicketsAccessor.getActiveParkingTicket(getActivity());
            }
        }
    }

    /**
     * The start is fixed on the first call, so repeated calls measure from the same point.
     */
    private long getElapsedFetchTime() {
        if (startFetchResponseByOrderTime == 0) {
            startFetchResponseByOrderTime = TimeUtils.estimateTime();
        }
        return ElapsedTimeCalculator.calculate(
                startFetchResponseByOrderTime);
    }

    /**
     * Example: expiration 10:00:00, end 11:30:59 and existing duration 60 give 90 + 60 = 150
     * minutes. The price is fetched for that duration, and on success the extension starts if the
     * duration is non-zero.
     */
    private void extendTicket(AlertDialog dialog) {
        mExtendedDuration = (int) getMinutesBetween(mActiveParkingTicket.getExpirationDate().getTime(), mTicketEndTime.getTime()) + mActiveParkingTicket.getDuration();
        GetParkingTicketPrice getParkingTicketPriceRequest = new GetParkingTicketPrice(mExtendedDuration);
        RetryingRequestTask getParkingTicketPriceTask = new RetryingRequestTask(getActivity(), getParkingTicketPriceRequest);

        getParkingTicketPriceTask.setMessageRes(R.string.msg_fetching_ticket_price);
        getParkingTicketPriceTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                dialog.dismiss();

                if (result instanceof ParkingTicket) {
                    mExtendedDuration = (int) getMinutesBetween(mActiveParkingTicket.getExpirationDate().getTime(), mTicketEndTime.getTime()) + mActiveParkingTicket.getDuration();
                    if (mExtendedDuration != 0) {
                        startExtension();
                    }
                } else if (result instanceof ExceptionWithTicket) {
                    ExceptionWithTicket exceptionWithTicket = (ExceptionWithTicket) result;
                    // The ticket from result code 102 is moved to history and cleared from the
                    // active cache and store.
                    if (exceptionWithTicket.getCode() == 102) {
                        ParkingTicket parkingTicket = exceptionWithTicket.getParkingTicket();
                        ParkingHistoryAccessor parkingHistoryAccessor = ParkingHistoryAccessor.getInstance(
                                getActivity());
                        // The cache is cleared and the screen closed only when both the history
                        // store and the ticket exist. Removal from the active store below runs
                        // either way.
                        if (null != parkingHistoryAccessor && null != parkingTicket) {
                            MainApplicationFragment.firstLaunch = true;
                            ActiveParkingTicketCache.clearActiveTicket(getActivity());
                            ActiveParkingTicketCache.deleteActiveTicket(getActivity(), parkingTicket);
                            parkingHistoryAccessor.add(getActivity(), parkingTicket);
                            dismissAndNotify();
                        }
                        ActiveTicketsAccessor activeTicketsAccessor = ActiveTicketsAccessor.getInstance(getActivity());
                        if (null != activeTicketsAccessor) {
                            activeTicketsAccessor.removeActiveTicket(getActivity(), parkingTicket);
                            activeTicketsAccessor.clearActiveParkingTicket(getActivity());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // A price failure closes the dialog and the screen.
                dialog.dismiss();
                MainApplicationFragment.firstLaunch = true;
                dismissAndNotify();
            }

            @Override
            public void onEmpty() {
                // NOP
            }
        });

        getParkingTicketPriceTask.execute();
    }

    private void showTicketCanceledMessage() {
        DialogInterface.OnClickListener listener = this::onCanceledDialogClosed;
        AlertDialogs.showMessageResDialog(getActivity(), R.string.msg_parking_ticket_canceled, listener);
    }

    private void onCanceledDialogClosed(DialogInterface dialog, int which) {
        endTicket(null);
    }

    /**
     * The long division truncates to whole minutes before the ceil, so 150,000 ms gives 2 and
     * -30,000 ms gives 0.
     */
    long getMinutesBetween(Date start, Date end) {
        long diff = end.getTime() - start.getTime();
        return (long) Math.ceil(diff / 60000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // cancel the pending payment when the CVV check or the web payment did not succeed
        if (requestCode == 9990 && resultCode == 2) {
            // Both result codes of request 9990 lead to the same cancellation.
            ParkingTicketActions.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
        } else if (requestCode == 9990 && resultCode == 3) {
            ParkingTicketActions.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
        }
        if (requestCode == 501) {

            // For request 501, the web payment result is read from the returned intent.
            if (WebPaymentService.extractPaymentResult(data).getWebPaymentStatus() != WebPaymentStatus.SUCCESS) {
                ParkingTicketActions.createCvvListener().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
            }

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The prepare step hides three menu groups; onCreateOptionsMenu hides two, and onResume
        // hides three on the stored menu.
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_buy_ticket, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This progress stays visible until fillTicketViews or dismissAndNotify hides it.
        showProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_active_parking_ticket, container, false);
        // The buttons must be found before refreshTicketData, because setupButtonListeners binds
        // them, and the ticket must be read first or the screen closes.
        mFinishParkingTicket = mRootView.findViewById(R.id.end_ticket);
        mExtendParkingTicket = mRootView.findViewById(R.id.extend_ticket);

        // Under Constants.firstRun the extend button is greyed, and its click handlers show a link
        // dialog instead of extending.
        if (Constants.firstRun) {
            int color = ContextCompat.getColor(requireContext(), R.color.disabled);
            mExtendParkingTicket.setBackgroundColor(color);
        }
        PlateLetterHelper.setPlateLetter(mRootView);
        readArguments();
        refreshTicketData();
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, false);
        }
        // Assumes an attached activity; the back arrow is rebound each time the fragment resumes.
        mToolbar = getActivity().findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(this::onToolbarBackClick);
            setupBackArrow(mToolbar);
        }
    }

    /**
     * Builds and shows the extension dialog, or an error when the tariff data could not be
     * resolved.
     */
    private void onExtendClicked(View view) {
        if (Constants.firstRun) {
            CharSequence message = FragmentKt.buildJaltaVikMessage(this);
            AlertDialogs.showLinkDialog(getActivity(), true, getString(R.string.parking_diabled_pop_up_title), message, null);
            return;
        }
        mExtentionDialog = createExtensionDialog();
        if (mExtentionDialog != null) {
            mExtentionDialog.show();
        } else {
            DialogUtils.showErrorRes(getActivity(), R.string.msg_loading_tariff_failed);
        }
    }

    /**
     * Bound when the ticket already reaches the subarea's closing time.
     */
    private void onExtendTooLate(View view) {
        DialogUtils.showInfoRes(getActivity(), R.string.msg_parking_ticket_time_up_to_the_end);
    }

    /**
     * Bound after setupButtonListeners failed; the dialog is rebuilt from the caches on each
     * click.
     */
    private void onExtendFallbackClicked(View view) {
        if (Constants.firstRun) {
            CharSequence message = FragmentKt.buildJaltaVikMessage(this);
            AlertDialogs.showLinkDialog(getActivity(), true, getString(R.string.parking_diabled_pop_up_title), message, null);
            return;
        }
        mExtentionDialog = createExtensionDialog();
        if (mExtentionDialog != null) {
            mExtentionDialog.show();
        } else {
            DialogUtils.showErrorRes(getActivity(), R.string.msg_loading_tariff_failed);
        }
    }

    private void onFinishClicked(ParkingTariffSubarea sub, View view) {
        // A subarea with the finish-later option opens the validation chooser; otherwise the user
        // is asked to confirm ending now.
        if (sub != null && sub.isFinishLaterOption()) {
            startEndTicketValidation();
            return;
        }
        showEndTicketConfirmation();
    }

    private void onToolbarBackClick(View view) {
        dismissAndNotify();
    }

    private void onDatePickerExtendClicked(DatePicker datePicker, AlertDialog dialog,
                                           ParkingTariffSubarea sub, View v) {
        // DatePicker months are zero-based like Calendar.MONTH, so they copy directly.
        mTicketEndTime.set(Calendar.YEAR, datePicker.getYear());
        mTicketEndTime.set(Calendar.MONTH, datePicker.getMonth());
        mTicketEndTime.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        dialog.dismiss();
        createTimePickerDialog(sub, true).show();
    }

    /**
     * Clamps only when the picked day equals the expiration day. Example with bound 09:15 and end
     * 18:00: 08:50 snaps back to 09:15 and leaves mTicketEndTime unchanged; 19:10 snaps to 18:00
     * and stores 18:00:59; 12:30 stores 12:30:59.
     */
    private void onTimeChanged(boolean[] flags, int totalHoursOfActiveParkingTicket,
                               int totalMinutesOfActiveParkingTicket, long totalMinutes,
                               String[] subareaEndTime, ParkingTariffSubarea sub,
                               TimePicker tp, int hour, int minute) {
        if (flags[0]) {
            // Clearing the flag makes the listener calls caused by setHour and setMinute below
            // fall through the outer check.
            flags[0] = false;
            if (isSameDay(mActiveParkingTicket.getExpirationDate(), mTicketEndTime)) {
                if (totalHoursOfActiveParkingTicket > hour || (totalHoursOfActiveParkingTicket == hour && totalMinutesOfActiveParkingTicket > minute)) {
                    tp.setHour((int) (totalMinutes / 60));
                    tp.setMinute((int) (totalMinutes % 60));
                    if (!flags[1]) {
                        String text = getString(R.string.apt_min_parking_ticket_time_alert, 1);
                        DialogUtils.showInfo(getActivity(), text);
                        flags[1] = true;
                    }
                    flags[0] = true;
                    return;
                }
                final int hourOfEndParkingTariff;
                final int minuteOfEndParkingTariff;
                hourOfEndParkingTariff = Integer.parseInt(subareaEndTime[0]);
                minuteOfEndParkingTariff = Integer.parseInt(subareaEndTime[1]);
                if (hour > hourOfEndParkingTariff || (hour == hourOfEndParkingTariff && minute > minuteOfEndParkingTariff)) {
                    tp.setHour(hourOfEndParkingTariff);
                    tp.setMinute(minuteOfEndParkingTariff);
                    if (!flags[2]) {
                        String text = getString(R.string.apt_max_parking_ticket_time_alert, sub.getEndTime());
                        DialogUtils.showInfo(getActivity(), text);
                        flags[2] = true;
                    }
                    flags[0] = true;
                    mTicketEndTime.set(Calendar.HOUR_OF_DAY, hourOfEndParkingTariff);
                    mTicketEndTime.set(Calendar.MINUTE, minuteOfEndParkingTariff);
                    mTicketEndTime.set(Calendar.SECOND, 59);
                    return;
                }
            }
            mTicketEndTime.set(Calendar.HOUR_OF_DAY, hour);
            mTicketEndTime.set(Calendar.MINUTE, minute);
            mTicketEndTime.set(Calendar.SECOND, 59);
            flags[0] = true;
        }
    }

    /**
     * Clears both static payment flags before a new extension starts.
     */
    private void onExtendConfirmed(AlertDialog dialog, View v) {
        PayUPayments.paymentInProgress = false;
        SecurePaymentAuth.paymentStarted = false;
        extendTicket(dialog);
    }

    private void onBackPressedClick(View view) {
        dismissAndNotify();
    }

    /**
     * Unit-returning methods serve as Kotlin function references; the return value is null.
     */
    private Unit onValidationFlowFailed() {
        // A failed validation flow reopens the end-time chooser.
        startEndTicketValidation();
        return null;
    }

    private Unit endTicketWithCode(Long timestamp) {
        // The ticket is ended with the formatted form of the timestamp returned by the picker.
        String formattedTimestamp = ParkingHistoryUtils.formatTimestamp(timestamp);
        endTicket(formattedTimestamp);
        return null;
    }

    private Unit endTicketNow() {
        endTicketWasPressed = true;
        endTicket(null);
        return null;
    }

    private Unit startEndTicketPayment() {
        endTicketWasPressed = true;
        // Reached from the chooser's first callback; the picker either reports failure or returns
        // a timestamp.
        new TimePickerDialog2().show(requireActivity(), this::onValidationFlowFailed, this::endTicketWithCode);
        return null;
    }

    private Unit endTicketAfterGrace() {
        endTicketWasPressed = true;
        // Ends the ticket five minutes (300,000 ms) after now.
        long endTimeMillis = System.currentTimeMillis() + (5 * 60000L);
        String formattedTimestamp = ParkingHistoryUtils.formatTimestamp(endTimeMillis);
        endTicket(formattedTimestamp);
        return null;
    }

    private void startEndTicketValidation() {
        // The callbacks are passed in order: pick a time, end after five minutes, end now.
        TimeSelectDialog.show(requireActivity(), this::startEndTicketPayment, this::endTicketAfterGrace, this::endTicketNow);
    }

    private void showEndTicketConfirmation() {
        // Cancel does nothing; OK ends the ticket immediately.
        AlertDialogs.showOptionalResDialog(getContext(), true, R.string.npca_attention_2, R.string.parking_before_end_confirmation, R.string.button_ok, R.string.button_cancel, this::onEndTicketConfirmed, (d, w) -> {});
    }

    private void onEndTicketConfirmed(DialogInterface dialog, int which) {
        endTicketWasPressed = true;
        endTicket(null);
    }

}
