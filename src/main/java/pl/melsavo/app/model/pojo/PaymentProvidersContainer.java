/*
 * Serializable OK response wrapping a PaymentProvider array. Its only constructor takes the array,
 * so there is no no-argument constructor, but the setter can still replace the array later.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class PaymentProvidersContainer extends OK implements Serializable {

    private PaymentProvider[] paymentProviders;

    public PaymentProvidersContainer(PaymentProvider[] paymentProviders) {
        this.paymentProviders = paymentProviders;
    }

    public PaymentProvider[] getPaymentProviders() {
        return paymentProviders;
    }

    public void setPaymentProviders(PaymentProvider[] paymentProviders) {
        this.paymentProviders = paymentProviders;
    }
}
