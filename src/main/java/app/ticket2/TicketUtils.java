/*
 * Runs the ticket operations (buying, polling a pending order, concluding, cancelling and
 * reloading) as background request tasks, and reports the outcome through the caller's callback.
 * Returned tickets are enriched before the callback fires. They get the provider id, description
 * index and category name from the locally known ticket, an expiry taken from the provider's
 * tariff when the server sent none, and QR timing values. The enriched container is then written
 * to history. Two static fields are shared between calls. currentTimestamp is set by buyTicket and
 * read by the fallback expiry. pendingOrderTask is set by fetchOrderTicket and cancelled by the
 * listener from createCvvListener, so that listener must only fire after fetchOrderTicket has run.
 */
package app.ticket2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.callback.BooleanCallback;
import app.callback.ErrorCompleteCallback;
import app.callback.PublicTransportTicketCallback;
import app.callback.ResultCallback;
import app.callback.TaskCallback;
import app.callback.TicketCallback;

import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener;
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;

import request.ConcludeTicketRequest;

import app.actions.SecurePaymentAuth;
import app.actions.TicketSyncHelper;

import java.util.Map;
import java.util.Objects;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.activities.P243dsActivity;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.public_transport.TransportTicketUtils;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.TicketConcluded;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketCategory;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.model.pojo.publictransport.TransportTicketDescription;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.DialogTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.SingleRequestTask;
import pl.melsavo.app.utils.SingleEntryList;

import requests.BuyFavoriteTicketRequest;
import requests.BuyTicketRequest;
import requests.CancelTicketRequest;
import request.order.OrderStatusRequest;
import requests.TicketByCodeRequest;
import requests.TicketIdRequest;
import requests.TicketWithProviderRequest;

import sync.DataSyncManager;

import app.support.TimeUtils;

/**
 * Holds only static members; it is never instantiated.
 */
public abstract class TicketUtils {
    /**
     * Set from TimeUtils.estimateTime at each buyTicket call and read only by the fallback in
     * applyValidityFromTariff, so tickets without a tariff setting expire relative to the last
     * purchase rather than their own timestamp.
     */
    private static long currentTimestamp = 0;
    /**
     * Latest order-status task; every fetchOrderTicket call overwrites it, and both the delayed
     * runnable and the CVV listener read the field when they run, so they act on whichever task
     * was assigned last.
     */
    private static DialogTask pendingOrderTask;

    /**
     * Package-level entry point used by the anonymous listeners and threads to reach the private
     * history writer.
     */
    static void recordContainer(Context context, TicketContainer ticketContainer) {
        saveToHistory(context, ticketContainer);
    }

    /**
     * Package-level entry point to the private tariff-based expiry calculation.
     */
    static void applyValidity(Context context, TransportTicket transportTicket) {
        applyValidityFromTariff(context, transportTicket);
    }

    /**
     * Sends a BuyTicketRequest for an existing ticket id, narrowed to int, and hands back the
     * container. Unlike the other loaders, it copies local fields onto the first ticket only, and
     * it applies neither validity nor QR times.
     */
    public static void readTicketContainer(final Context context, TransportTicket transportTicket, String str, final PublicTransportTicketCallback publicTransportTicketCallback) {
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, new BuyTicketRequest(transportTicket.getId().intValue(), str));
        retryingRequestTask.setMessageRes(R.string.please_wait);
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof TicketContainer) {
                    TicketContainer ticketContainer = (TicketContainer) obj;
                    // The server response lacks these locally kept display fields, so they are
                    // copied from the ticket the caller passed in; the response must hold at least
                    // one ticket.
                    ticketContainer.getTransportTickets()[0].setProviderId(transportTicket.getProviderId());
                    ticketContainer.getTransportTickets()[0].setDescIndex(transportTicket.getDescIndex());
                    ticketContainer.getTransportTickets()[0].setCategoryName(transportTicket.getCategoryName());
                    MainApplicationFragment.firstLaunch = true;
                    TicketUtils.recordContainer(context, ticketContainer);
                    publicTransportTicketCallback.onTicketContainer(ticketContainer);
                    return;
                }
                publicTransportTicketCallback.onError(new UnknownException(context.getString(R.string.unknown_parking_ticket_excepcion)));
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception exc) {
            }
        });
        retryingRequestTask.execute();
    }

    /**
     * Buys a favourite ticket. i2 is used both as the description id looked up in the favourite's
     * category and as the descIndex stored on every returned ticket, so it must match a
     * description id, otherwise the lookup yields null and building the request throws.
     */
    public static void buyTicket(final Context context, final FavoritePublicTransportTicket favoritePublicTransportTicket, String str, int i, Map map, final int i2, final String str2, final PublicTransportTicketCallback publicTransportTicketCallback, TaskCallback taskCallback) {
        // Recorded before the request so that any ticket later given the fallback expiry counts
        // from this purchase moment.
        currentTimestamp = TimeUtils.estimateTime();
        DialogTask dialogTask = new DialogTask(context, new BuyFavoriteTicketRequest(findTicketDescription(favoritePublicTransportTicket.getTicketCategory(), i2).getId(), str, i, getAndroidId(context), map));
        dialogTask.setProgressMessageRes(R.string.ldt_buyingTicketMessage);
        dialogTask.setCallback(taskCallback);
        dialogTask.setSuspended(true);
        dialogTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(final Object obj) {
                // Success arrives in one of two shapes: a finished container, or an order response
                // that is passed on with the favourite, index and category so the caller has what
                // it needs to follow that order.
                if (obj instanceof TicketContainer) {
                    // Enrichment runs on a fresh thread because a tariff cache miss triggers
                    // TariffUpdater.fetchTariffById, and the history write follows; the callback
                    // is therefore invoked on that thread.
                    new Thread(() -> {
                        TicketContainer ticketContainer = (TicketContainer) obj;
                        MainApplicationFragment.firstLaunch = true;
                        for (TransportTicket transportTicket : ticketContainer.getTransportTickets()) {
                            transportTicket.setProviderId(favoritePublicTransportTicket.getProvider().getId());
                            transportTicket.setDescIndex(i2);
                            transportTicket.setCategoryName(str2);
                            // A server-provided expiry is kept; only a missing one is derived from
                            // the tariff.
                            if (transportTicket.getValidToTimestamp() == null) {
                                TicketUtils.applyValidity(context, transportTicket);
                            }
                            TicketUtils.applyQrTimes(context, transportTicket);
                        }
                        TicketUtils.recordContainer(context, ticketContainer);
                        publicTransportTicketCallback.onTicketContainer(ticketContainer);
                    }).start();
                } else if (obj instanceof BuyTicketOrderResponse) {
                    publicTransportTicketCallback.onTicketBought((BuyTicketOrderResponse) obj, favoritePublicTransportTicket, i2, str2);
                } else {
                    publicTransportTicketCallback.onError(new UnknownException(context.getString(R.string.unknown_parking_ticket_excepcion)));
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception exc) {
                publicTransportTicketCallback.onError(exc);
            }
        });
        dialogTask.execute(new Void[0]);
    }

    /**
     * Concludes the tickets of a container, sending an id array when there are several and a
     * single id otherwise. An empty ticket array fails at index 0.
     */
    public static void confirmTicket(Context context, TicketContainer ticketContainer, final BooleanCallback booleanCallback, String str) {
        ConcludeTicketRequest concludeTicketRequest;
        TransportTicket[] transportTickets = ticketContainer.getTransportTickets();
        int length = transportTickets.length;
        if (length > 1) {
            long[] jArr = new long[length];
            for (int i = 0; i < length; i++) {
                jArr[i] = transportTickets[i].getId().longValue();
            }
            concludeTicketRequest = new ConcludeTicketRequest(jArr, str);
        } else {
            concludeTicketRequest = new ConcludeTicketRequest(transportTickets[0].getId().longValue(), str);
        }
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, concludeTicketRequest);
        retryingRequestTask.setMessageRes(R.string.new_parking_ticket_confirmation);
        retryingRequestTask.setToastMessageRes(R.string.new_parking_ticket_confirmed);
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof TicketConcluded) {
                    booleanCallback.onResult(true);
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception exc) {
                // Failure reports the exception first and then false, so a caller relying on
                // onResult alone still gets a final answer.
                booleanCallback.onError(exc);
                booleanCallback.onResult(false);
            }
        });
        retryingRequestTask.execute();
    }

    /**
     * Polls the status of an order created by buyTicket, optionally after a delay of j
     * milliseconds, and starts 3-D Secure authorization at once when the payment is by card. The
     * 3-D Secure path casts context to Activity.
     */
    public static void fetchOrderTicket(final Context context, final BuyTicketOrderResponse buyTicketOrderResponse, final FavoritePublicTransportTicket favoritePublicTransportTicket, final int i, final String str, final PublicTransportTicketCallback publicTransportTicketCallback, long j, TaskCallback taskCallback) {
        // Stored statically so that createCvvListener can cancel the poll if the user abandons CVV
        // entry.
        pendingOrderTask = new DialogTask(context, new OrderStatusRequest(buyTicketOrderResponse.getOrderNumber()));
        pendingOrderTask.setProgressMessage(context.getString(R.string.ldt_fetchOrderTicketMessage));
        pendingOrderTask.setSuspended(true);
        pendingOrderTask.setCallback(taskCallback);
        pendingOrderTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(final Object obj) {
                // Same two-shape handling as buyTicket: a ready container is enriched and saved,
                // while an order response means the order is still open.
                if (obj instanceof TicketContainer) {
                    new Thread(() -> {
                        TicketContainer ticketContainer = (TicketContainer) obj;
                        MainApplicationFragment.firstLaunch = true;
                        for (TransportTicket transportTicket : ticketContainer.getTransportTickets()) {
                            transportTicket.setProviderId(favoritePublicTransportTicket.getProvider().getId());
                            transportTicket.setDescIndex(i);
                            transportTicket.setCategoryName(str);
                            // Expiry is derived only when the server left it empty.
                            if (transportTicket.getValidToTimestamp() == null) {
                                TicketUtils.applyValidity(context, transportTicket);
                            }
                            TicketUtils.applyQrTimes(context, transportTicket);
                        }
                        TicketUtils.recordContainer(context, ticketContainer);
                        publicTransportTicketCallback.onTicketContainer(ticketContainer);
                    }).start();
                } else if (obj instanceof BuyTicketOrderResponse) {
                    publicTransportTicketCallback.onTicketBought((BuyTicketOrderResponse) obj, favoritePublicTransportTicket, i, str);
                } else {
                    publicTransportTicketCallback.onError(new UnknownException(context.getString(R.string.unknown_parking_ticket_excepcion)));
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception exc) {
                // An order that is not ready yet, or a lost connection, is reported as still pending
                if ((exc instanceof OrderNotReadyException) || (exc instanceof InternetConnectionException)) {
                    publicTransportTicketCallback.onTicketBought(buyTicketOrderResponse, favoritePublicTransportTicket, i, str);
                } else {
                    // Any other failure stores the current time under "ACTION_CLOSE" in the
                    // default shared preferences before the error is reported.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ACTION_CLOSE", System.currentTimeMillis()).apply();
                    publicTransportTicketCallback.onError(exc);
                }
            }
        });
        // With j = 3000 the poll starts about three seconds later on the calling thread's Looper,
        // unless the task was cancelled meanwhile. With j <= 0 it starts immediately. new
        // Handler() needs the caller to be on a Looper thread.
        if (j > 0) {
            new Handler().postDelayed(() -> {
                if (!pendingOrderTask.isCancelled()) {
                    pendingOrderTask.execute(new Void[0]);
                }
            }, j);
        } else if (!pendingOrderTask.isCancelled()) {
            pendingOrderTask.execute(new Void[0]);
        }
        // Runs right after scheduling, without waiting for the status poll. The authorization
        // result string is handed to P243dsActivity.
        if (SecurePaymentAuth.isCardPayment()) {
            SecurePaymentAuth.start3dsAuthorization((Activity) context, buyTicketOrderResponse.getOrderNumber(), str2 -> P243dsActivity.start(context, str2));
        }
    }

    /**
     * Returns a listener that cancels the pending order poll only on CANCEL_PAYMENT. It needs
     * fetchOrderTicket to have assigned pendingOrderTask before it fires, otherwise the field is
     * null.
     */
    public static CvvValidationListener createCvvListener() {
        return cvvPaymentStatus -> {
            if (cvvPaymentStatus.equals(CvvPaymentStatus.CANCEL_PAYMENT)) {
                pendingOrderTask.cancel(true);
            }
        };
    }

    /**
     * Reads the Settings.Secure value under "android_id"; buyTicket sends it with the favourite
     * purchase request.
     */
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Linear search by id; with duplicate ids the first match wins, and null is returned when
     * nothing matches.
     */
    private static TransportTicketDescription findTicketDescription(TicketCategory ticketCategory, int i) {
        for (TransportTicketDescription transportTicketDescription : ticketCategory.getTransportTicketDescriptions()) {
            if (transportTicketDescription.getId() == i) {
                return transportTicketDescription;
            }
        }
        return null;
    }

    /**
     * Prefers the cached tariff and only fetches on a miss. A fetch that throws yields null,
     * because the cached value is null on that path, and callers then skip tariff settings.
     */
    private static TransportTariff findTariff(Context context, int i) {
        TransportTariff loadCachedTariff = TariffUpdater.loadCachedTariff(context, i);
        if (loadCachedTariff == null) {
            try {
                return TariffUpdater.fetchTariffById(context, i);
            } catch (Exception unused) {
                return loadCachedTariff;
            }
        }
        return loadCachedTariff;
    }

    /**
     * Fire-and-forget variant of confirmTicket: the same single-or-array conclude request without
     * the extra string, sent once without retrying, with every outcome ignored.
     */
    public static void sendTickets(Context context, TicketContainer ticketContainer) {
        ConcludeTicketRequest concludeTicketRequest;
        TransportTicket[] transportTickets = ticketContainer.getTransportTickets();
        int length = transportTickets.length;
        if (length > 1) {
            long[] jArr = new long[length];
            for (int i = 0; i < length; i++) {
                jArr[i] = transportTickets[i].getId().longValue();
            }
            concludeTicketRequest = new ConcludeTicketRequest(jArr);
        } else {
            concludeTicketRequest = new ConcludeTicketRequest(transportTickets[0].getId().longValue());
        }
        SingleRequestTask singleRequestTask = new SingleRequestTask(context, concludeTicketRequest);
        singleRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception exc) {
            }
        });
        singleRequestTask.execute();
    }

    /**
     * Fetches the container for a ticket from provider i through DataSyncManager. The result is
     * cast straight to TicketContainer, and every returned ticket inherits the fields of the
     * single ticket passed in.
     */
    public static void loadTicketContainer(final Context context, int i, TransportTicket transportTicket, final PublicTransportTicketCallback publicTransportTicketCallback) {
        DataSyncManager.runRequest(TicketContainer.class, context, new TicketWithProviderRequest(i, transportTicket.getId()), R.string.please_wait, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleContainer((TicketContainer) obj);
            }

            public void handleContainer(TicketContainer ticketContainer) {
                // Background thread for the same reason as in buyTicket: tariff lookups may hit
                // the network.
                new Thread(() -> {
                    for (TransportTicket transportTicket3 : ticketContainer.getTransportTickets()) {
                        transportTicket3.setProviderId(transportTicket.getProviderId());
                        transportTicket3.setDescIndex(transportTicket.getDescIndex());
                        transportTicket3.setCategoryName(transportTicket.getCategoryName());
                        if (transportTicket3.getValidToTimestamp() == null) {
                            TicketUtils.applyValidity(context, transportTicket3);
                        }
                        TicketUtils.applyQrTimes(context, transportTicket3);
                    }
                    TicketUtils.recordContainer(context, ticketContainer);
                    publicTransportTicketCallback.onTicketContainer(ticketContainer);
                }).start();
            }

            @Override
            public void onFailure(Exception exc) {
                publicTransportTicketCallback.onError(exc);
            }
        });
    }

    /**
     * Cancels a ticket by id. A result and an empty response both count as completion, but only a
     * result sets MainApplicationFragment.firstLaunch.
     */
    public static void cancelTicket(Context context, TransportTicket transportTicket, final ErrorCompleteCallback errorCompleteCallback) {
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, new CancelTicketRequest(transportTicket.getId()));
        retryingRequestTask.setMessage(context.getString(R.string.please_wait));
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
                MainApplicationFragment.firstLaunch = true;
                errorCompleteCallback.onComplete();
            }

            @Override
            public void onEmpty() {
                errorCompleteCallback.onComplete();
            }

            @Override
            public void onFailure(Exception exc) {
                errorCompleteCallback.onError(exc);
            }
        });
        retryingRequestTask.execute();
    }

    /**
     * Copies up to four QR timing values from the provider tariff's additional properties. Each
     * key is read independently, absent keys leave the field untouched, and a non-numeric value
     * throws NumberFormatException. For example, "QR_VALIDATE_TIME" = "30" sets qrValidateTime to
     * 30.
     */
    public static void applyQrTimes(Context context, TransportTicket transportTicket) {
        TransportTariff findTariff = findTariff(context, transportTicket.getProviderId());
        if (findTariff != null) {
            Map<String, String> additionalProperties = findTariff.getAdditionalProperties();
            if (additionalProperties != null) {
                if (additionalProperties.containsKey("QR_VALIDATE_TIME")) {
                    transportTicket.qrValidateTime = Integer.parseInt(additionalProperties.get("QR_VALIDATE_TIME"));
                }
                if (additionalProperties.containsKey("QR_VALIDATE_LOCK_TIME")) {
                    transportTicket.qrValidateLockTime = Integer.parseInt(additionalProperties.get("QR_VALIDATE_LOCK_TIME"));
                }
                if (additionalProperties.containsKey("QR_NOTIFICATION_TIME")) {
                    transportTicket.qrNotificationTime = Integer.parseInt(additionalProperties.get("QR_NOTIFICATION_TIME"));
                }
                if (additionalProperties.containsKey("QR_INVALID_TICKET_LOCK_TIME")) {
                    transportTicket.qrInvalidTicketLockTime = Integer.parseInt(additionalProperties.get("QR_INVALID_TICKET_LOCK_TIME"));
                }
            }
        }
    }

    /**
     * LOGO_VALID_TIME is in minutes added to the ticket's own timestamp. For example, 90 gives 90
     * × 60000 = 5,400,000 ms after getTimestamp(). The multiplication is int, so values above
     * 35791 overflow before widening to long. When there is no tariff or no such key, the fallback
     * counts from currentTimestamp instead.
     */
    private static void applyValidityFromTariff(Context context, TransportTicket transportTicket) {
        TransportTariff findTariff = findTariff(context, transportTicket.getProviderId());
        if (findTariff != null) {
            Map<String, String> additionalProperties = findTariff.getAdditionalProperties();
            if (additionalProperties != null && additionalProperties.containsKey("LOGO_VALID_TIME")) {
                transportTicket.setValidToTimestamp((Integer.parseInt(additionalProperties.get("LOGO_VALID_TIME")) * 60000) + transportTicket.getTimestamp());
                return;
            }
        }
        // Without a tariff setting the ticket stays valid for three hours
        transportTicket.setValidToTimestamp(currentTimestamp + 10800000);
    }

    /**
     * Existing history entries for these tickets are removed before the container is added, so
     * saving a reloaded container replaces entries instead of duplicating them. When the accessor
     * is null, nothing is saved.
     */
    private static void saveToHistory(Context context, TicketContainer ticketContainer) {
        PublicTransportHistoryAccessor publicTransportHistoryAccessor = PublicTransportHistoryAccessor.getInstance(context);
        if (publicTransportHistoryAccessor != null) {
            TransportTicketUtils.removeTicketsFromHistory(context, ticketContainer);
            publicTransportHistoryAccessor.addTicketsFromContainer(context, ticketContainer);
        }
    }

    /**
     * Reloads one ticket by its id plus the code str and enriches every returned ticket from it,
     * like loadTicketContainer.
     */
    public static void reloadTicket(Context context, TransportTicket transportTicket, String str, final PublicTransportTicketCallback publicTransportTicketCallback) {
        DataSyncManager.runRequest(TicketContainer.class, context, new TicketByCodeRequest(transportTicket.getId().longValue(), str), R.string.please_wait, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleContainer((TicketContainer) obj);
            }

            public void handleContainer(TicketContainer ticketContainer) {
                new Thread(() -> {
                    for (TransportTicket transportTicket3 : ticketContainer.getTransportTickets()) {
                        transportTicket3.setProviderId(transportTicket.getProviderId());
                        transportTicket3.setDescIndex(transportTicket.getDescIndex());
                        transportTicket3.setCategoryName(transportTicket.getCategoryName());
                        if (transportTicket3.getValidToTimestamp() == null) {
                            TicketUtils.applyValidity(context, transportTicket3);
                        }
                        TicketUtils.applyQrTimes(context, transportTicket3);
                    }
                    TicketUtils.recordContainer(context, ticketContainer);
                    publicTransportTicketCallback.onTicketContainer(ticketContainer);
                }).start();
            }

            @Override
            public void onFailure(Exception exc) {
                publicTransportTicketCallback.onError(exc);
            }
        });
    }

    /**
     * Reloads several stored tickets in one request using their joined ids. If the join is empty,
     * the method returns without a request and without any callback.
     */
    public static void reloadTicketsFromEntries(final Context context, final SingleEntryList singleEntryList, String str, final PublicTransportTicketCallback publicTransportTicketCallback) {
        final String joinTicketIds = TransportTicketUtils.joinTicketIds(singleEntryList);
        if (joinTicketIds.isEmpty()) {
            return;
        }
        DataSyncManager.runRequest(TicketContainer.class, context, new TicketByCodeRequest(joinTicketIds, str), R.string.please_wait, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleContainer((TicketContainer) obj);
            }

            public void handleContainer(TicketContainer ticketContainer) {
                new Thread(() -> {
                    int i = 0;
                    // Response tickets are matched to entries by position, so the server must
                    // return them in list order and at least as many as the list holds. With 2
                    // entries and 3 returned tickets, only the first two get local fields. QR
                    // times are not applied here.
                    while (singleEntryList.size() > i) {
                        TransportTicket transportTicket = ticketContainer.getTransportTickets()[i];
                        transportTicket.setProviderId(((TransportTicket) singleEntryList.get(i)).getProviderId());
                        transportTicket.setDescIndex(((TransportTicket) singleEntryList.get(i)).getDescIndex());
                        transportTicket.setCategoryName(((TransportTicket) singleEntryList.get(i)).getCategoryName());
                        if (transportTicket.getValidToTimestamp() == null) {
                            TicketUtils.applyValidity(context, transportTicket);
                        }
                        i++;
                    }
                    // Provider data is updated through TicketSyncHelper before the container goes
                    // to history, so the saved entries carry it.
                    TicketSyncHelper.updateTicketProviders(context, ticketContainer);
                    TicketUtils.recordContainer(context, ticketContainer);
                    publicTransportTicketCallback.onTicketContainer(ticketContainer);
                }).start();
            }

            @Override
            public void onFailure(Exception exc) {
                publicTransportTicketCallback.onError(exc);
            }
        });
    }

    /**
     * Fetches a single ticket by id, copies the local fields and QR times onto the first returned
     * ticket and returns just that ticket. It applies no expiry and writes no history, and a
     * non-container result or a null first ticket produces no callback.
     */
    public static void loadTicket(Context context, TransportTicket transportTicket, final TicketCallback ticketCallback) {
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, new TicketIdRequest(transportTicket.getId()));
        retryingRequestTask.setMessage(context.getString(R.string.please_wait));
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
                TransportTicket transportTicket2;
                if ((obj instanceof TicketContainer) && Objects.nonNull(transportTicket2 = ((TicketContainer) obj).getTransportTickets()[0])) {
                    transportTicket2.setProviderId(transportTicket.getProviderId());
                    transportTicket2.setDescIndex(transportTicket.getDescIndex());
                    transportTicket2.setCategoryName(transportTicket.getCategoryName());
                    TicketUtils.applyQrTimes(context, transportTicket2);
                    ticketCallback.onSuccess(transportTicket2);
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception exc) {
                ticketCallback.onError(exc);
            }
        });
        retryingRequestTask.execute();
    }
}
