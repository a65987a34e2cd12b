/*
 * Stand-in for the PayU SDK's PaymentAuthorization (not served): kind of authorization a payment
 * needs.
 */
package com.payu.android.front.sdk.payment_library_core_android.events;

public enum PaymentAuthorization {
    _3DS
}
