/*
 * Stand-in for the PayU SDK's CvvValidationService (not served). Billing: no CVV is sent to PayU,
 * so every check ends CANCEL_PAYMENT. Only a test may let the next check succeed, with
 * completeNext(true).
 */
package com.payu.android.front.sdk.payment_add_card_module.service;

import androidx.fragment.app.FragmentManager;

import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener;
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;
import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails;

public class CvvValidationService {
    private static boolean nextPaid = false;

    /** For tests only: the next CVV check succeeds (true) or is cancelled (false). */
    public static void completeNext(boolean paid) {
        nextPaid = paid;
    }

    public static void validateCvv(FragmentManager fragmentManager, AuthorizationDetails details, CvvValidationListener listener) {
        boolean paid = nextPaid;
        nextPaid = false;
        listener.onValidationCompleted(paid ? CvvPaymentStatus.SUCCESS : CvvPaymentStatus.CANCEL_PAYMENT);
    }
}
