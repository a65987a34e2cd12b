/*
 * Listener handed the PayU PaymentMethod on removal; @Keep preserves it through shrinking.
 */
package pl.melsavo.app.assistants;

import androidx.annotation.Keep;

import com.payu.android.front.sdk.payment_library_payment_methods.model.PaymentMethod;

@Keep
public interface PaymentMethodRemovedAssistant {

    void onPaymentMethodRemoved(PaymentMethod paymentMethod);
}
