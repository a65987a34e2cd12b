/*
 * Serializable OK response wrapping an array of PayUPaymentMethod. It can be created empty,
 * leaving the array null until setPayUPaymentMethods is called, or created with the array
 * directly. The getter returns the stored array itself.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class PayUPaymentMethodsContainer extends OK implements Serializable {

    private PayUPaymentMethod[] payUPaymentMethods;

    public PayUPaymentMethodsContainer() {
    }

    public PayUPaymentMethod[] getPayUPaymentMethods() {
        return payUPaymentMethods;
    }

    public void setPayUPaymentMethods(PayUPaymentMethod[] payUPaymentMethods) {
        this.payUPaymentMethods = payUPaymentMethods;
    }

    public PayUPaymentMethodsContainer(PayUPaymentMethod[] payUPaymentMethods) {
        this.payUPaymentMethods = payUPaymentMethods;
    }
}
