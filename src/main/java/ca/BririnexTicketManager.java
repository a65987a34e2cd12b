package ca;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener;
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;

import app.actions.SecurePaymentAuth;
import app.callback.ResultCallback;
import app.callback.TaskCallback;
import listeners.ServerTaskListener;
import request.ApiRequest;
import request.order.OrderStatusRequest;
import sync.DataSyncManager;
import y8.BririnexTicketListener;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.BririnexHistoryAccessor;
import pl.melsavo.app.activities.P243dsActivity;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.DialogTask;

/**
 * Visitor-tax (Bririnex) requests: providers, a provider's categories, buying a ticket and
 * fetching it by order. A bought ticket is stored in the Bririnex history.
 */
public abstract class BririnexTicketManager {

    static class ProvidersRequest extends ApiRequest {
        @Override
        protected String getName() {
            return "FetchBririnexProviders";
        }

        @Override
        protected void fillParams() {
        }
    }

    static class CategoriesRequest extends ApiRequest {
        private final Long providerId;

        CategoriesRequest(Long providerId) {
            this.providerId = providerId;
        }

        @Override
        protected String getName() {
            return "FetchBririnexCategories";
        }

        @Override
        protected void fillParams() {
            params.put("PROVIDER_ID", String.valueOf(providerId));
        }
    }

    static class BuyRequest extends ApiRequest {
        private final Long bririnexId;
        private final int persons;
        private final int halfPersons;
        private final int days;

        BuyRequest(Long bririnexId, int persons, int halfPersons, int days) {
            this.bririnexId = bririnexId;
            this.persons = persons;
            this.halfPersons = halfPersons;
            this.days = days;
        }

        @Override
        protected String getName() {
            return "BuyBririnexTicket";
        }

        @Override
        protected void fillParams() {
            params.put("BRIRINEX_ID", String.valueOf(bririnexId));
            params.put("PERSONS", String.valueOf(persons));
            params.put("HALF_PERSONS", String.valueOf(halfPersons));
            params.put("DAYS", String.valueOf(days));
        }
    }

    /**
     * The running order poll; getCvvValidator cancels it.
     */
    private static DialogTask currentTask;

    private static void run(Context context, ApiRequest request, ServerTaskListener listener) {
        DataSyncManager.runRetryingRequest(Object.class, context, request, R.string.msg_user_data_loading, true, new ResultCallback() {
            @Override
            public void onFailure(Exception exception) {
                listener.onError(context, exception);
            }

            @Override
            public void onSuccess(Object result) {
                listener.onResult(context, result, "FETCH_ALL_PROVIDERS_LIST");
            }
        });
    }

    public static void fetchProvidersList(Context context, ServerTaskListener listener) {
        run(context, new ProvidersRequest(), listener);
    }

    /**
     * The categories (with their ticket kinds) of one provider, as a BririnexContainer.
     */
    public static void fetchProvidersList(Context context, ServerTaskListener listener, Long providerId) {
        run(context, new CategoriesRequest(providerId), listener);
    }

    /**
     * A ticket is stored and handed over; an order response means the payment is pending and the
     * ticket is fetched by order later.
     */
    private static AbstractAsyncTask.TaskListener createTicketListener(Context context, BririnexTicketListener listener, BuyTicketOrderResponse order) {
        return new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof BririnexTicket) {
                    BririnexHistoryAccessor.getInstance(context).add(context, (BririnexTicket) result);
                    listener.onTicketReady((BririnexTicket) result);
                } else if (result instanceof BuyTicketOrderResponse) {
                    listener.onOrderResponse((BuyTicketOrderResponse) result);
                } else {
                    listener.onError(new UnknownException(context.getString(R.string.unknown_parking_ticket_excepcion)));
                }
            }

            @Override
            public void onFailure(Exception e) {
                // While polling, a not-ready order or a lost connection means: poll again.
                if (order != null && (e instanceof OrderNotReadyException || e instanceof InternetConnectionException)) {
                    listener.onOrderResponse(order);
                } else {
                    listener.onError(e);
                }
            }

            @Override
            public void onEmpty() {
            }
        };
    }

    public static void orderTicket(Activity activity, Long bririnexId, int persons, int halfPersons, int days,
                                   BririnexTicketListener listener, TaskCallback taskCallback) {
        DialogTask task = new DialogTask(activity, new BuyRequest(bririnexId, persons, halfPersons, days));
        task.setSuspended(true);
        task.setCallback(taskCallback);
        task.setListener(createTicketListener(activity, listener, null));
        task.execute();
    }

    /**
     * Polls the order after delay ms; a card payment starts its 3-D Secure authorization at the
     * same time.
     */
    public static void fetchTicketByOrder(Activity activity, BuyTicketOrderResponse order, BririnexTicketListener listener,
                                          TaskCallback taskCallback, long delay) {
        DialogTask task = new DialogTask(activity, new OrderStatusRequest(order.getOrderNumber()));
        currentTask = task;
        task.setSuspended(true);
        task.setCallback(taskCallback);
        task.setListener(createTicketListener(activity, listener, order));
        new Handler().postDelayed(() -> {
            if (!task.isCancelled()) {
                task.execute();
            }
        }, Math.max(delay, 0));

        if (SecurePaymentAuth.isCardPayment()) {
            SecurePaymentAuth.start3dsAuthorization(activity, order.getOrderNumber(), result -> P243dsActivity.start(activity, result));
        }
    }

    public static CvvValidationListener getCvvValidator() {
        return status -> {
            if (status.equals(CvvPaymentStatus.CANCEL_PAYMENT) && currentTask != null) {
                currentTask.cancel(true);
            }
        };
    }
}
