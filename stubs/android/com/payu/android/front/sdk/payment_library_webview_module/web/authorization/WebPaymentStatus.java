/*
 * Stand-in for the PayU SDK's WebPaymentStatus (not served): outcome of a web payment.
 */
package com.payu.android.front.sdk.payment_library_webview_module.web.authorization;

public enum WebPaymentStatus {
    SUCCESS,
    PAYMENT_ERROR
}
