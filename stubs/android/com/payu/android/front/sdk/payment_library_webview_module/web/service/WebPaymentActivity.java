/*
 * Stand-in for the PayU SDK's web payment screen (not served). Billing: no PayU page is opened,
 * so every payment ends PAYMENT_ERROR. Only a test may mark the next payment paid, with
 * completeNext(true). The activity finishes at once with its status.
 */
package com.payu.android.front.sdk.payment_library_webview_module.web.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus;

public class WebPaymentActivity extends Activity {
    static final String EXTRA_DETAILS = "com.payu.android.front.sdk.DETAILS";
    static final String EXTRA_STATUS = "com.payu.android.front.sdk.STATUS";

    private static boolean nextPaid = false;

    /** For tests only: the next web payment ends paid (true) or unpaid (false). */
    public static void completeNext(boolean paid) {
        nextPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = nextPaid;
        nextPaid = false;
        Intent data = new Intent();
        data.putExtra(EXTRA_STATUS, paid ? WebPaymentStatus.SUCCESS : WebPaymentStatus.PAYMENT_ERROR);
        setResult(paid ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
