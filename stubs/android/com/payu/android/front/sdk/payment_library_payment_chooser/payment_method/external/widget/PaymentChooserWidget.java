/*
 * Stand-in for the PayU SDK's PaymentChooserWidget (not served): a view in the user data form.
 */
package com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PaymentChooserWidget extends LinearLayout {

    public PaymentChooserWidget(Context context) {
        super(context);
    }

    public PaymentChooserWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
