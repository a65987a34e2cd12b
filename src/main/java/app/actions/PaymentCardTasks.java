/*
 * Wraps the payment-card requests (delete, list and set as default) in retrying request tasks.
 * Each task shows a progress message, and delete and set-default also show a toast when they
 * succeed. Results go to the caller's callbacks, where a failure is reported only through
 * onComplete or onError.
 */
package app.actions;

import android.content.Context;

import java.util.Arrays;

import app.payment.requests.FetchPaymentCardsRequest;
import app.payment.requests.RemovePaymentCardRequest;
import app.payment.requests.SetDefaultPaymentMethodRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.PaymentCard;
import pl.melsavo.app.model.pojo.PaymentCardContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;

import app.callback.ListLoadCallback;
import app.callback.SuccessCompleteCallback;

public abstract class PaymentCardTasks {
    public static void deletePaymentCard(Context context, Long paymentCardId, final SuccessCompleteCallback callback) {
        // The card id is formatted into the progress text, so the user sees which card is being
        // deleted.
        String message = context.getString(R.string.pclf__deleting_payment_card, paymentCardId);
        // The request takes the id as text; concatenation turns a null id into "null".
        RemovePaymentCardRequest removePaymentCardRequest = new RemovePaymentCardRequest("" + paymentCardId);
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, removePaymentCardRequest);
        retryingRequestTask.setMessage(message);
        retryingRequestTask.setToastMessageRes(R.string.pclf__deleting_payment_card_done);
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
               callback.onSuccess(obj);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
                // The exception itself is not passed on; the caller only learns that the task
                // finished without success.
                callback.onComplete();
            }
        });
        retryingRequestTask.execute();
    }

    /**
     * The caller's listener gets the raw task results, including the PaymentCardContainer and
     * empty results, without conversion.
     */
    public static void loadPaymentCards(Context context, AbstractAsyncTask.TaskListener listener) {
        FetchPaymentCardsRequest fetchPaymentCardsRequest = new FetchPaymentCardsRequest();
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, fetchPaymentCardsRequest);
        retryingRequestTask.setMessageRes(R.string.dp_msg_getting_payment_cards);
        retryingRequestTask.setListener(listener);
        retryingRequestTask.execute();
    }

    public static void loadPaymentCardList(Context context, final ListLoadCallback callback) {
        FetchPaymentCardsRequest fetchPaymentCardsRequest = new FetchPaymentCardsRequest();
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, fetchPaymentCardsRequest);
        retryingRequestTask.setMessageRes(R.string.dp_msg_getting_payment_cards);
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
                // Unchecked cast: a result of another type would throw ClassCastException here
                // instead of reaching onError.
                PaymentCardContainer paymentCardContainer = (PaymentCardContainer) obj;
                // The list is a fixed-size view over the container's array.
                callback.onList(Arrays.asList(paymentCardContainer.getPaymentCards()));
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }
        });
        retryingRequestTask.execute();
    }

    public static void setActivePaymentCard(Context context, PaymentCard selectedPaymentCard, final SuccessCompleteCallback callback) {
        // Registers the card's id as the default payment method under the "CARD" type, which is
        // the value isCardPayment in SecurePaymentAuth compares against.
        SetDefaultPaymentMethodRequest setDefaultPaymentMethodRequest = new SetDefaultPaymentMethodRequest(selectedPaymentCard.getId(), "CARD");
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, setDefaultPaymentMethodRequest);
        retryingRequestTask.setMessageRes(R.string.pclf_setting_active_payment_cards);
        retryingRequestTask.setToastMessageRes(R.string.pclf_setting_active_payment_cards_done);
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
               callback.onSuccess(obj);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
               callback.onComplete();
            }
        });
        retryingRequestTask.execute();
    }
}
