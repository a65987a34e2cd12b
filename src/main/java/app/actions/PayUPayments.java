/*
 * Drives the PayU card-payment continuation for an order. It fetches the deposit, then, depending
 * on its status, either passes 3-D Secure authorization details to the caller or opens the PayU
 * SDK's CVV dialog. The static paymentInProgress flag is shared by both deposit flows; it lets
 * only the first deposit with a redirect URI be handled, and nothing here resets it. A CVV
 * cancellation also cancels the order on the server.
 */
package app.actions;

import androidx.fragment.app.FragmentActivity;

import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener;
import com.payu.android.front.sdk.payment_add_card_module.service.CvvValidationService;
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;
import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails;
import com.payu.android.front.sdk.payment_library_core_android.events.PaymentAuthorization;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.PayUUnknownOrderException;
import pl.melsavo.app.model.pojo.payment.PayUDepositDTO;
import pl.melsavo.app.utils.Constants;

import app.callback.AuthorizationCallback;
import app.callback.ResultCallback;
import sync.DataSyncManager;
import app.web.ContinueUrls;

import app.payment.requests.PayUCancelOrderRequest;
import app.payment.requests.PayUGetDepositByMobileOrderIdRequest;

public abstract class PayUPayments {
    /**
     * Read before each request and again when its response arrives, since several requests may be
     * in flight before one finishes.
     */
    public static boolean paymentInProgress = false;

    static AuthorizationDetails getAuthorizationDetails(PayUDepositDTO payUDepositDTO) {
        return buildAuthorizationDetails(payUDepositDTO);
    }

    static CvvValidationListener createCvvListener(FragmentActivity activity, String orderId, CvvValidationListener listener) {
        return createCancelListener(activity, orderId, listener);
    }

    private static AuthorizationDetails buildAuthorizationDetails(PayUDepositDTO payUDepositDTO) {
        // Links the SDK's authorization to the deposit's redirect URI and both order ids, returns
        // to the app's continue URL, and marks the flow as 3-D Secure.
        return new AuthorizationDetails.Builder().withLink(payUDepositDTO.getRedirectUri()).withExtOrderId(payUDepositDTO.getExtOrderId()).withContinueUrl(ContinueUrls.getContinueUrl()).withOrderId(payUDepositDTO.getOrderId()).withAuthorizationType(PaymentAuthorization._3DS).build();
    }

    public static void validateCvv(FragmentActivity activity, String url, CvvValidationListener listener) {
        // The CVV dialog needs only the link, so no order ids are set here.
        CvvValidationService.validateCvv(activity.getSupportFragmentManager(), new AuthorizationDetails.Builder().withLink(url).build(), listener);
    }

    private static CvvValidationListener createCancelListener(final FragmentActivity activity, final String orderId, final CvvValidationListener cvvValidationListener) {
        return new CvvValidationListener() {
            @Override
            public void onValidationCompleted(CvvPaymentStatus cvvPaymentStatus) {
                // Only a cancellation is forwarded to the caller's listener, followed by a
                // server-side cancel of the order; every other CVV status is swallowed by this
                // wrapper.
                if(cvvPaymentStatus.equals(CvvPaymentStatus.CANCEL_PAYMENT)){
                    cvvValidationListener.onValidationCompleted(cvvPaymentStatus);
                    cancelPayUOrder(activity, orderId);
                }
            }
        };
    }

    public static void startDepositFlowWithRetry(final FragmentActivity activity, final String orderId, final CvvValidationListener cvvValidationListener, final AuthorizationCallback authorizationCallback) {
        if (!paymentInProgress) {
            DataSyncManager.runRequestWithFlag(PayUDepositDTO.class, activity, new PayUGetDepositByMobileOrderIdRequest(orderId), R.string.faud_updatign_data, true, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The cast assumes DataSyncManager returns the requested PayUDepositDTO type.
                    handleDeposit((PayUDepositDTO) obj);
                }

                public void handleDeposit(PayUDepositDTO deposit) {
                    // A deposit without a redirect URI leaves the flag unset, so a later call can
                    // still start the flow.
                    if(deposit.getRedirectUri()!=null && !paymentInProgress){
                        // Set before branching, so a status other than the two handled below still
                        // blocks any further deposit flow.
                        paymentInProgress = true;
                        if(deposit.getStatus().equals("WARNING_CONTINUE_3DS")){
                            authorizationCallback.onAuthorized(PayUPayments.getAuthorizationDetails(deposit));
                        }else if(deposit.getStatus().equals("WARNING_CONTINUE_CVV")){
                            PayUPayments.validateCvv(activity,deposit.getRedirectUri(),PayUPayments.createCvvListener(activity,deposit.getOrderId(), cvvValidationListener));
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // Only an unknown order or a connection problem triggers a retry: the code
                    // waits 500 ms and restarts the whole flow, with no limit on attempts. Other
                    // failures end the flow silently.
                    if(e instanceof PayUUnknownOrderException || e instanceof InternetConnectionException){
                        try {
                            Thread.sleep(500);
                            startDepositFlowWithRetry(activity,orderId,cvvValidationListener,authorizationCallback);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    /**
     * Same flow as startDepositFlowWithRetry, but any failure ends it without a retry or callback.
     */
    public static void startDepositFlow(final FragmentActivity activity, final String orderId, final CvvValidationListener cvvValidationListener, final AuthorizationCallback authorizationCallback) {
        if (!paymentInProgress) {
            DataSyncManager.runRequestWithFlag(PayUDepositDTO.class, activity, new PayUGetDepositByMobileOrderIdRequest(orderId), R.string.faud_updatign_data, true, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    handleDeposit((PayUDepositDTO) obj);
                }

                @Override
                public void onFailure(Exception e) {
                }

                public void handleDeposit(PayUDepositDTO deposit) {
                    if(deposit.getRedirectUri()!=null && !paymentInProgress){
                        paymentInProgress = true;
                        if(deposit.getStatus().equals("WARNING_CONTINUE_3DS")){
                            authorizationCallback.onAuthorized(PayUPayments.getAuthorizationDetails(deposit));
                        }else if(deposit.getStatus().equals("WARNING_CONTINUE_CVV")){
                            PayUPayments.validateCvv(activity,deposit.getRedirectUri(),PayUPayments.createCvvListener(activity,deposit.getOrderId(), cvvValidationListener));
                        }
                    }
                }
            });
        }
    }

    public static boolean isPayUCardPayment() {
        // True only when PAYU_CARD is the default method and firstRun is set.
        return Constants.defaultPaymentMethod.equals("PAYU_CARD") && Constants.firstRun;
    }


    public static void cancelPayUOrder(FragmentActivity activity, String orderId) {
        // Object.class is requested because the reply is ignored; both handlers are empty, so the
        // cancel is fire-and-forget.
        DataSyncManager.runRequestWithFlag(Object.class, activity, new PayUCancelOrderRequest(orderId), R.string.faud_updatign_data, true, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {}

            @Override
            public void onFailure(Exception e) { }
        });
    }
}
