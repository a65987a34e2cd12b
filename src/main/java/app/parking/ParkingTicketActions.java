/*
 * Static entry points that drive a parking ticket through its server life cycle: buying it,
 * confirming it, extending it, polling a paid order and ending it. Each public method wraps a
 * request in a DialogTask or RetryingRequestTask. The task's listener sorts the result by runtime
 * type. A ParkingTicket is written to the active-ticket and history stores before the callback
 * hears of it, a BuyTicketOrderResponse is handed on as an open order, and an ExceptionWithTicket
 * becomes a dialog or an error. Dialog buttons route into the package-level helpers, which call
 * confirmParkingTicket or clear the active ticket on the device, and the two order-polling methods
 * share the static currentTask that the CVV listener cancels.
 */
package app.parking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import app.actions.PayUPayments;
import app.actions.SecurePaymentAuth;

import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener;
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.accessors.ParkingHistoryAccessor;
import pl.melsavo.app.activities.P243dsActivity;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.exceptions.TicketAlreadyExpiredException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.TicketConcluded;
import pl.melsavo.app.model.pojo.parking.ExceptionWithTicket;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.DialogTask;
import pl.melsavo.app.task.RetryingRequestTask;

import app.callback.BooleanCallback;
import app.callback.TaskCallback;
import app.callback.TicketsReloadCallback;

import app.callback2.BuyTicketCallback;
import app.callback2.ParkingTicketCallback;
import app.callback2.ParkingTicketListener;

import app.errors.ResponseExceptionFactory;
import app.dialogs.AlertDialogs;

import dialogs.DialogUtils;

import parking.BeginParking;
import parking.FinishParking;
import parking.ProlongParking;

import request.ConcludeTicketRequest;

import request.order.OrderStatusRequest;

/**
 * Holds only static methods and one static field, so callers use it without an instance.
 */
public abstract class ParkingTicketActions {

    /**
     * Latest order-status poll built by extendTicketAfterPayment or fetchOrderTicket; each call
     * replaces it. createCvvListener reads it only when the listener fires, so a cancel reaches
     * whichever poll is stored at that moment, not the one stored when the listener was made.
     */
    private static DialogTask currentTask;

    /**
     * Sends a BeginParking request built from the tariff, subarea, duration, plate and city card
     * code, then branches on the result type. A ticket is stored and reported, an order response
     * goes to onOrderBought, and an ExceptionWithTicket may still end in concluding the ticket it
     * carries. An empty result reaches onEmpty, which reports nothing to either callback.
     */
    public static void buyParkingTicket(Context context, int tariffID, int subareaId, int duration, String licensePlate,
                                        String cityCardCode, BuyTicketCallback callback, TaskCallback taskCallback) {
        BeginParking request = new BeginParking(tariffID, subareaId, duration, licensePlate, cityCardCode);
        // taskCallback is handed to the task rather than called here; the progress text shows
        // while the request runs.
        DialogTask task = new DialogTask(context, request);
        task.setProgressMessageRes(R.string.npt_buyingTicketMessage);
        task.setCallback(taskCallback);
        task.setSuspended(true);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof ParkingTicket) {
                    ParkingTicket ticket = (ParkingTicket) result;
                    // getInstance may return null for either store, so each store is written only
                    // when present; the ticket still reaches the callback when both are missing.
                    ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
                    if (ticketsAccessor != null) {
                        ticketsAccessor.addActiveTicket(context, ticket);
                    }
                    ParkingHistoryAccessor ticketHistoryAccessor = ParkingHistoryAccessor.getInstance(context);
                    if (ticketHistoryAccessor != null) {
                        ticketHistoryAccessor.add(context, ticket);
                    }
                    callback.onTicketLoaded(ticket);
                } else if (result instanceof ExceptionWithTicket) {
                    ExceptionWithTicket response = (ExceptionWithTicket) result;
                    final ParkingTicket ticket = response.getParkingTicket();
                    // A non-empty server message other than ALREADY_ACTIVE_TICKET is shown as
                    // HTML, and the dialog button concludes the carried ticket anyway. A null or
                    // empty message, or exactly ALREADY_ACTIVE_TICKET, falls through to the code
                    // check below.
                    if (response.getMessage() != null && !response.getMessage().equals("") && !response.getMessage().equals("ALREADY_ACTIVE_TICKET")) {
                        AlertDialogs.showHtmlMessageDialog(context, response.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes a null FCM token, so the ConcludeTicketRequest that may
                                // follow carries null.
                                concludeTicket(context, ticket, callback, null);
                            }
                        });

                    } else if (response.getCode() == 101) {
                        // Code 101 shows the localized already-active text, and its button also
                        // concludes the carried ticket.
                        AlertDialogs.showMessageResDialog(context, R.string.ALREADY_ACTIVE_PARKING_TICKET, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                concludeTicket(context, ticket, callback, null);
                            }
                        });
                    } else {
                        // Any other code is mapped to an exception by ResponseExceptionFactory,
                        // and the ticket in the response is not stored.
                        callback.onError(ResponseExceptionFactory.fromErrorCode(response.getCode()));
                    }
                } else if (result instanceof BuyTicketOrderResponse) {
                    BuyTicketOrderResponse response = (BuyTicketOrderResponse) result;
                    // Passed on unchanged; its order number is what fetchOrderTicket and
                    // extendTicketAfterPayment later poll.
                    callback.onOrderBought(response);
                } else {
                    // Any other result type, null included since instanceof is false for null,
                    // becomes an UnknownException with a localized message.
                    callback.onError(new UnknownException(context.getString(R.string.unknown_parking_ticket_excepcion)));
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onFailure(Exception exception) {
                // Failures from the task reach the callback unchanged.
                callback.onError(exception);
            }
        });
        task.execute();
    }

    /**
     * Dialog buttons use this package-level entry; concludeTicketWithHistory decides whether a
     * server confirmation is still needed.
     */
    static void concludeTicket(Context context, ParkingTicket ticket, BuyTicketCallback callback,
                         String fcmToken) {
        concludeTicketWithHistory(context, ticket, callback, fcmToken);
    }

    /**
     * Reached from the code-102 dialog of the extension and order-poll paths; the ticket moves to
     * history and leaves the active slot.
     */
    static void handleExpiredTicket(Context context, ParkingTicket parkingTicket, ParkingTicketCallback callback) {
        removeExpiredTicket(context, parkingTicket, callback);
    }

    /**
     * Reached from the code-102 dialog while ending a ticket; the ticket is finished on the device
     * without another request.
     */
    static void endTicketLocally(Context context, ParkingTicket ticket, final ParkingTicketListener listener) {
        storeEndedTicket(context, ticket, listener);
    }

    /**
     * Sends ConcludeTicketRequest for the ticket's id and FCM token through a RetryingRequestTask.
     * Only a TicketConcluded result flags the ticket, stores it in both stores and reports true;
     * other success results report nothing. On failure the callback receives onError first and
     * then onResult(false).
     */
    public static void confirmParkingTicket(Context context, final ParkingTicket ticket,
                                             final BooleanCallback callback, String fcmToken) {
        ConcludeTicketRequest req = new ConcludeTicketRequest(ticket.getId(), fcmToken);
        RetryingRequestTask task = new RetryingRequestTask(context, req);
        task.setMessageRes(R.string.new_parking_ticket_confirmation);
        task.setToastMessageRes(R.string.new_parking_ticket_confirmed);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof TicketConcluded) {
                    // The flag is set on the caller's object before the stores are written;
                    // concludeTicketWithHistory checks this flag to skip a second request.
                    ticket.setTicketSuccesfullyConcluded(true);
                    ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
                    if (ticketsAccessor != null) {
                        ticketsAccessor.addActiveTicket(context, ticket);
                    }
                    ParkingHistoryAccessor ticketHistoryAccessor = ParkingHistoryAccessor.getInstance(context);
                    if (ticketHistoryAccessor != null) {
                        ticketHistoryAccessor.add(context, ticket);
                    }
                    callback.onResult(true);
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onError(exception);
                callback.onResult(false);
            }
        });
        task.execute();
    }

    /**
     * Sends ProlongParking for the ticket's id and a duration id. A returned ticket replaces the
     * stored one and shows a done message, an order response goes to onOrderBought, and an
     * ExceptionWithTicket is handled by its code. Any other result type, null included, reports
     * nothing.
     */
    public static void extendParkingTicket(Context context, final ParkingTicket ticket, int durationID,
                                           final ParkingTicketCallback callback) {
        ProlongParking request = new ProlongParking(ticket.getId(), durationID);
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessageRes(R.string.apt_extending_parking_ticket);
        task.setSuspended(true);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof ParkingTicket) {
                    // This local shadows the ticket parameter, so both stores and the callback
                    // receive the server's extended ticket, not the one passed in.
                    ParkingTicket ticket = (ParkingTicket) result;
                    ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
                    if (ticketsAccessor != null) {
                        ticketsAccessor.addActiveTicket(context, ticket);
                    }
                    ParkingHistoryAccessor ticketHistoryAccessor = ParkingHistoryAccessor.getInstance(context);
                    if (ticketHistoryAccessor != null) {
                        ticketHistoryAccessor.add(context, ticket);
                    }
                    DialogUtils.showMessage(context, R.string.apt_extending_parking_ticket_done);
                    callback.onTicketLoaded(ticket);
                } else if (result instanceof BuyTicketOrderResponse) {
                    BuyTicketOrderResponse response = (BuyTicketOrderResponse) result;
                    callback.onOrderBought(response);
                } else if (result instanceof ExceptionWithTicket) {
                    ExceptionWithTicket response = (ExceptionWithTicket) result;
                    // Only code 102 opens the expired dialog. The ticket leaves the active slot
                    // only when its button is pressed, through handleExpiredTicket, which answers
                    // with onErrorWithTicket.
                    if (response.getCode() == 102) {
                        final ParkingTicket parkingTicket = response.getParkingTicket();
                        AlertDialogs.showMessageResDialog(context, R.string.PARKING_TICKET_EXPIRED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleExpiredTicket(context, parkingTicket, callback);
                            }
                        });
                    } else {
                        // Codes other than 102 become errors, and the ticket in the response is
                        // dropped.
                        callback.onError(ResponseExceptionFactory.fromErrorCode(response.getCode()));
                    }
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onFailure(Exception exception) {
                callback.onError(exception);
            }
        });
        task.execute();
    }

    /**
     * Polls the status of an extension order by its number, after delay milliseconds when delay is
     * positive. Card authorization is started in the same call. Success handling matches
     * extendParkingTicket. Failure separates an order that is not ready, or a lost connection,
     * from every other error.
     */
    public static void extendTicketAfterPayment(final Context context, final BuyTicketOrderResponse orderResponse,
                                                final ParkingTicketCallback callback, long delay) {
        OrderStatusRequest request = new OrderStatusRequest(orderResponse.getOrderNumber());
        // Replacing the shared field makes a later CVV cancel target this poll.
        currentTask = new DialogTask(context, request);
        currentTask.setProgressMessageRes(R.string.apt_extending_parking_ticket);
        currentTask.setSuspended(true);
        currentTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                // Same branches as extendParkingTicket: store and report a ticket, pass an order
                // on, or open the expired dialog for code 102.
                if (result instanceof ParkingTicket) {
                    ParkingTicket ticket = (ParkingTicket) result;
                    ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
                    if (ticketsAccessor != null) {
                        ticketsAccessor.addActiveTicket(context, ticket);
                    }
                    ParkingHistoryAccessor ticketHistoryAccessor = ParkingHistoryAccessor.getInstance(context);
                    if (ticketHistoryAccessor != null) {
                        ticketHistoryAccessor.add(context, ticket);
                    }
                    DialogUtils.showMessage(context, R.string.apt_extending_parking_ticket_done);
                    callback.onTicketLoaded(ticket);
                } else if (result instanceof BuyTicketOrderResponse) {
                    BuyTicketOrderResponse response = (BuyTicketOrderResponse) result;
                    callback.onOrderBought(response);
                } else if (result instanceof ExceptionWithTicket) {
                    ExceptionWithTicket response = (ExceptionWithTicket) result;
                    if (response.getCode() == 102) {
                        final ParkingTicket parkingTicket = response.getParkingTicket();
                        AlertDialogs.showMessageResDialog(context, R.string.PARKING_TICKET_EXPIRED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleExpiredTicket(context, parkingTicket, callback);
                            }
                        });
                    } else {
                        callback.onError(ResponseExceptionFactory.fromErrorCode(response.getCode()));
                    }
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onFailure(Exception exception) {
                // These two exceptions are not treated as final: the original order response is
                // reported as still open.
                if (exception instanceof OrderNotReadyException
                        || exception instanceof InternetConnectionException) {
                    callback.onOrderBought(orderResponse);
                } else {
                    // Other failures record the current time under ACTION_CLOSE in the default
                    // preferences before the error is reported; apply writes the value
                    // asynchronously.
                    SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    pref.putLong("ACTION_CLOSE", System.currentTimeMillis())
                            .apply();
                    callback.onError(exception);
                }
            }
        });
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one. The Runnable then runs on that thread after delay ms. A delay of
        // zero or less executes at once. A task that reports isCancelled when its turn comes is
        // not run.
        if (delay > 0) {
            final DialogTask delayedTask = currentTask;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task built above runs, even if another poll was created in the meantime.
                    if (!delayedTask.isCancelled()) {
                        delayedTask.execute();
                    }
                }
            }, delay);
        } else {
            if (!currentTask.isCancelled()) {
                currentTask.execute();
            }
        }

        // Card payments still need the user's authorization while the order status is polled
        if (PayUPayments.isPayUCardPayment()) {
            // The casts require context to be a FragmentActivity for PayU and an Activity for 3DS;
            // any other Context throws ClassCastException. This flow starts right after the poll
            // is executed or posted, so the two proceed side by side. The legacy payment result is
            // passed on to WebPaymentService.
            PayUPayments.startDepositFlow(((FragmentActivity) context),
                    orderResponse.getOrderNumber(), createCvvListener(), legacyPaymentResult ->
                            WebPaymentService.pay((Activity) context, legacyPaymentResult));
        } else if (SecurePaymentAuth.isCardPayment()) {
            // The redirect URL produced by the authorization opens P243dsActivity.
            SecurePaymentAuth.start3dsAuthorization((Activity) context, orderResponse.getOrderNumber(),
                    (redirectUrl) -> P243dsActivity.start(context, redirectUrl));
        }
    }

    /**
     * Polls the status of a purchase order as extendTicketAfterPayment does for extensions, but
     * reports through BuyTicketCallback and gives taskCallback to the task. Its success branches
     * mirror buyParkingTicket with two differences. reloadCallback fires after any
     * ExceptionWithTicket. An order response reports the orderResponse passed in.
     */
    public static void fetchOrderTicket(final Context context, final BuyTicketOrderResponse orderResponse,
                                        final BuyTicketCallback callback, TaskCallback taskCallback,
                                        long delay, final TicketsReloadCallback reloadCallback) {
        OrderStatusRequest request = new OrderStatusRequest(orderResponse.getOrderNumber());
        // Replacing the shared field makes a later CVV cancel target this poll.
        currentTask = new DialogTask(context, request);
        String message = context.getString(R.string.ldt_fetchOrderTicketMessage);
        currentTask.setProgressMessage(message);
        currentTask.setSuspended(true);
        currentTask.setCallback(taskCallback);
        currentTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof ParkingTicket) {
                    ParkingTicket ticket = (ParkingTicket) result;
                    ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
                    if (ticketsAccessor != null) {
                        ticketsAccessor.addActiveTicket(context, ticket);
                    }
                    ParkingHistoryAccessor ticketHistoryAccessor = ParkingHistoryAccessor.getInstance(context);
                    if (ticketHistoryAccessor != null) {
                        ticketHistoryAccessor.add(context, ticket);
                    }
                    callback.onTicketLoaded(ticket);
                } else if (result instanceof ExceptionWithTicket) {
                    ExceptionWithTicket response = (ExceptionWithTicket) result;
                    final ParkingTicket ticket = response.getParkingTicket();
                    // Same message test as in buyParkingTicket: only a non-empty message other
                    // than ALREADY_ACTIVE_TICKET is shown as HTML.
                    if (response.getMessage() != null && !response.getMessage().equals("")
                            && !response.getMessage().equals("ALREADY_ACTIVE_TICKET")) {
                        AlertDialogs.showHtmlMessageDialog(context, response.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                concludeTicket(context, ticket, callback, null);
                            }
                        });
                    } else if (response.getCode() == 101) {
                        AlertDialogs.showMessageResDialog(context, R.string.ALREADY_ACTIVE_PARKING_TICKET, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                concludeTicket(context, ticket, callback, null);
                            }
                        });
                    } else {
                        callback.onError(ResponseExceptionFactory.fromErrorCode(response.getCode()));
                    }
                    // Runs as soon as the dialog is shown, not when its button is pressed, and
                    // also after the error branch, so the reload happens on every
                    // ExceptionWithTicket.
                    reloadCallback.onReloaded();
                } else if (result instanceof BuyTicketOrderResponse) {
                    // The polled response is not read; the order given to this method is handed
                    // back.
                    callback.onOrderBought(orderResponse);
                } else {
                    callback.onError(new UnknownException(context.getString(R.string.unknown_parking_ticket_excepcion)));
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onFailure(Exception exception) {
                // A not-ready order or a lost connection is reported as still open, with the same
                // order, instead of as an error.
                if (exception instanceof OrderNotReadyException
                        || exception instanceof InternetConnectionException) {
                    callback.onOrderBought(orderResponse);
                } else {
                    // Other failures record the current time under ACTION_CLOSE in the default
                    // preferences, then report the error.
                    SharedPreferences.Editor p = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    p.putLong("ACTION_CLOSE", System.currentTimeMillis()).apply();
                    callback.onError(exception);
                }
            }
        });

        // Scheduling matches extendTicketAfterPayment. The delay runs on the calling thread's
        // Looper, and a task that reports isCancelled by then is skipped.
        if (delay > 0) {
            final DialogTask delayedTask = currentTask;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!delayedTask.isCancelled()) {
                        delayedTask.execute();
                    }
                }
            }, delay);
        } else {
            if (!currentTask.isCancelled()) {
                currentTask.execute();
            }
        }

        // Card payments still need the user's authorization while the order status is polled
        if (PayUPayments.isPayUCardPayment()) {
            // The same context casts apply: a FragmentActivity is needed for PayU and an Activity
            // for 3DS.
            PayUPayments.startDepositFlow(((FragmentActivity) context),
                    orderResponse.getOrderNumber(), createCvvListener(), legacyPaymentResult ->
                            WebPaymentService.pay((Activity) context, legacyPaymentResult));
        } else if (SecurePaymentAuth.isCardPayment()) {
            SecurePaymentAuth.start3dsAuthorization((Activity) context, orderResponse.getOrderNumber(),
                    (redirectUrl) -> P243dsActivity.start(context, redirectUrl));
        }
    }

    /**
     * Sends FinishParking with the ticket's id and FCM token. A returned ticket clears the active
     * slot, goes to history and is reported. Code 102 opens the expired dialog, whose button ends
     * the ticket on the device. Other codes become ResponseExceptionFactory errors, and other
     * result types report nothing.
     */
    public static void endParkingTicket(final Context context, final ParkingTicket ticket,
                                         final ParkingTicketListener listener, String fcmToken) {
        FinishParking request = new FinishParking(ticket.getId(), fcmToken);
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessageRes(R.string.apt_ending_parking_ticket);
        task.setToastMessageRes(R.string.apt_ending_parking_ticket_done);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof ParkingTicket) {
                    // The flag is also set by removeExpiredTicket and storeEndedTicket, there only
                    // when the history store exists.
                    MainApplicationFragment.firstLaunch = true;
                    ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
                    if (ticketsAccessor != null) {
                        ticketsAccessor.clearActiveParkingTicket(context);
                    }
                    ParkingHistoryAccessor.getInstance(context).add(context, (ParkingTicket) result);
                    // The listener receives the server's finished ticket, not the one passed in.
                    listener.onTicketLoaded((ParkingTicket) result);
                } else if (result instanceof ExceptionWithTicket) {
                    ExceptionWithTicket response = (ExceptionWithTicket) result;
                    if (response.getCode() == 102) {
                        final ParkingTicket parkingTicket = response.getParkingTicket();
                        AlertDialogs.showMessageResDialog(context, R.string.PARKING_TICKET_EXPIRED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                endTicketLocally(context, parkingTicket, listener);
                            }
                        });
                    } else {
                        listener.onError(ResponseExceptionFactory.fromErrorCode(response.getCode()));
                    }
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onFailure(Exception exception) {
                listener.onError(exception);
            }
        });
        task.execute();
    }

    /**
     * Returns a listener that cancels currentTask with cancel(true) on CANCEL_PAYMENT and ignores
     * every other status. The field is read when the listener fires, so if a newer poll has since
     * replaced it, that newer poll is cancelled.
     */
    public static CvvValidationListener createCvvListener() {
        return status -> {
            if (status.equals(CvvPaymentStatus.CANCEL_PAYMENT)) {
                currentTask.cancel(true);
            }
        };
    }

    /**
     * Looks the ticket up in history by id to decide what work remains. If it is in history and
     * flagged as concluded, it is reported with no request. If it is in history but not flagged,
     * it is confirmed on the server first. If it is absent, or there is no history store, it is
     * saved to both stores and then confirmed. onResult ignores its flag, so a failed confirmation
     * gives onError and then onTicketLoaded with the unconfirmed ticket.
     */
    private static void concludeTicketWithHistory(Context context, final ParkingTicket ticket,
                                                  final BuyTicketCallback callback, String fcmToken) {
        ParkingHistoryAccessor ticketHistoryAccessor = ParkingHistoryAccessor.getInstance(context);
        if (ticketHistoryAccessor != null && ticketHistoryAccessor.loadTicket(context, ticket.getId()) != null) {
            if (ticket.isTicketSuccesfullyConcluded()) {
                callback.onTicketLoaded(ticket);
            } else {
                confirmParkingTicket(context, ticket, new BooleanCallback() {
                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResult(boolean result) {
                        callback.onTicketLoaded(ticket);
                    }
                }, fcmToken);
            }
        } else {
            // Stored before the confirmation request, so the ticket is kept on the device even if
            // that request fails; confirmParkingTicket stores it again on success.
            ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
            if (ticketsAccessor != null) {
                ticketsAccessor.addActiveTicket(context, ticket);
            }
            if (ticketHistoryAccessor != null) {
                ticketHistoryAccessor.add(context, ticket);
            }
            confirmParkingTicket(context, ticket, new BooleanCallback() {
                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }

                @Override
                public void onResult(boolean result) {
                    callback.onTicketLoaded(ticket);
                }
            }, fcmToken);
        }
    }

    /**
     * Moves an expired ticket to history and clears the active slot. The callback then receives a
     * TicketAlreadyExpiredException together with the ticket, so it gets both the error and the
     * ticket's final state. firstLaunch changes only when the history store exists.
     */
    private static void removeExpiredTicket(Context context, final ParkingTicket parkingTicket, final ParkingTicketCallback callback) {
        ParkingHistoryAccessor ticketHistoryAccessor = ParkingHistoryAccessor.getInstance(context);
        if (ticketHistoryAccessor != null) {
            MainApplicationFragment.firstLaunch = true;
            ticketHistoryAccessor.add(context, parkingTicket);
        }
        ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
        if (ticketsAccessor != null) {
            ticketsAccessor.clearActiveParkingTicket(context);
        }
        callback.onErrorWithTicket(new TicketAlreadyExpiredException(context.getString(R.string.PARKING_TICKET_EXPIRED)),
                parkingTicket);
    }

    /**
     * Performs the same local steps as removeExpiredTicket, but reports the ticket through
     * onTicketLoaded rather than as an error, because ending the ticket was the requested result.
     */
    private static void storeEndedTicket(Context context, final ParkingTicket ticket, final ParkingTicketListener listener) {
        ParkingHistoryAccessor ticketHistoryAccessor = ParkingHistoryAccessor.getInstance(context);
        if (ticketHistoryAccessor != null) {
            MainApplicationFragment.firstLaunch = true;
            ticketHistoryAccessor.add(context, ticket);
        }
        ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
        if (ticketsAccessor != null) {
            ticketsAccessor.clearActiveParkingTicket(context);
        }
        listener.onTicketLoaded(ticket);
    }
}
