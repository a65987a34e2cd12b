/*
 * Stand-in for the PayU SDK's CvvPaymentStatus (not served): outcome of a CVV check.
 */
package com.payu.android.front.sdk.payment_add_card_module.status;

public enum CvvPaymentStatus {
    SUCCESS,
    CANCEL_PAYMENT
}
