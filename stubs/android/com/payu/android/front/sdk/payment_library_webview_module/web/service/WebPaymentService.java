/*
 * Stand-in for the PayU SDK's WebPaymentService (not served): pay() starts WebPaymentActivity
 * under request code 501, extractPaymentResult() reads its answer.
 */
package com.payu.android.front.sdk.payment_library_webview_module.web.service;

import android.app.Activity;
import android.content.Intent;

import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails;
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentResult;
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus;

public class WebPaymentService {
    public static final int REQUEST_CODE = 501;

    public static void pay(Activity activity, AuthorizationDetails details) {
        Intent intent = new Intent(activity, WebPaymentActivity.class);
        intent.putExtra(WebPaymentActivity.EXTRA_DETAILS, details);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static WebPaymentResult extractPaymentResult(Intent data) {
        WebPaymentStatus status = data == null ? null : (WebPaymentStatus) data.getSerializableExtra(WebPaymentActivity.EXTRA_STATUS);
        return new WebPaymentResult(status == null ? WebPaymentStatus.PAYMENT_ERROR : status);
    }
}
