/*
 * Listener receiving an array of payment methods or an exception instead.
 */
package app.callback;

import pl.melsavo.app.model.pojo.PayUPaymentMethod;

public interface PaymentMethodsCallback {
    void onError(Exception exception);

    void onMethods(PayUPaymentMethod[] methods);
}
