/*
 * Starts 3-D Secure authorization for a card order. It fetches the authorization URL for the order
 * and hands it to the caller once. The static paymentStarted flag blocks new requests and later
 * responses after the first URL is delivered, and nothing here clears it.
 */
package app.actions;

import android.app.Activity;

import app.payment.requests.FetchP243DSecureRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.P243DSecureResponse;
import pl.melsavo.app.utils.Constants;

import app.callback.MessageCallback;
import app.callback.ResultCallback;
import sync.DataSyncManager;

public abstract class SecurePaymentAuth {
    public static boolean paymentStarted = false;

    public static void start3dsAuthorization(Activity activity, String orderId, final MessageCallback callback) {
        if (!paymentStarted) {
            DataSyncManager.runRequestWithFlag(P243DSecureResponse.class, activity, new FetchP243DSecureRequest(orderId), R.string.faud_updatign_data, true, new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    handleResponse((P243DSecureResponse) object);
                }

                @Override
                public void onFailure(Exception e) {
                }

                public void handleResponse(P243DSecureResponse data) {
                    // A response without a URL leaves the flag unset, so the authorization can be
                    // retried by calling again.
                    if(data.getUrl()!= null && !paymentStarted){
                        paymentStarted = true;
                        callback.onMessage(data.getUrl());
                    }
                }

            });
        }
    }

    public static boolean isCardPayment() {
        // Pairs with PayUPayments.isPayUCardPayment but with the opposite firstRun test: "CARD"
        // with firstRun false is true here, while "PAYU_CARD" needs firstRun true.
        return Constants.defaultPaymentMethod.equals("CARD") && !Constants.firstRun;
    }
}
