/*
 * Stand-in for the PayU SDK's web payment result (not served): what WebPaymentService reads from
 * the returned Intent.
 */
package com.payu.android.front.sdk.payment_library_webview_module.web.authorization;

public class WebPaymentResult {
    private final WebPaymentStatus webPaymentStatus;

    public WebPaymentResult(WebPaymentStatus webPaymentStatus) {
        this.webPaymentStatus = webPaymentStatus;
    }

    public WebPaymentStatus getWebPaymentStatus() {
        return webPaymentStatus;
    }
}
