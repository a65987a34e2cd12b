/*
 * Single-method listener receiving a providers container together with an array of payment
 * methods.
 */
package app.callback;

import pl.melsavo.app.model.pojo.PayUPaymentMethod;
import pl.melsavo.app.model.pojo.PaymentProvidersContainer;

public interface PaymentProvidersCallback {
    void onProviders(PaymentProvidersContainer container, PayUPaymentMethod[] methods);
}
