/*
 * Stand-in for the PayU SDK's PaymentMethod (not served): a stored payment method.
 */
package com.payu.android.front.sdk.payment_library_payment_methods.model;

public abstract class PaymentMethod {
    protected String value;
    protected String brandImageUrl;

    public String getValue() {
        return value;
    }

    public String getBrandImageUrl() {
        return brandImageUrl;
    }
}
