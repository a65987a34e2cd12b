/*
 * Stand-in for the PayU SDK's CardPaymentMethod (not served): a tokenized card.
 */
package com.payu.android.front.sdk.payment_library_payment_methods.model;

public class CardPaymentMethod extends PaymentMethod {
    private String cardExpirationMonth;
    private String cardExpirationYear;
    private String cardNumberMasked;
    private boolean preferred;
    private String status;

    public CardPaymentMethod(String value, String brandImageUrl, String cardExpirationMonth, String cardExpirationYear,
                             String cardNumberMasked, boolean preferred, String status) {
        this.value = value;
        this.brandImageUrl = brandImageUrl;
        this.cardExpirationMonth = cardExpirationMonth;
        this.cardExpirationYear = cardExpirationYear;
        this.cardNumberMasked = cardNumberMasked;
        this.preferred = preferred;
        this.status = status;
    }

    public String getCardExpirationMonth() {
        return cardExpirationMonth;
    }

    public String getCardExpirationYear() {
        return cardExpirationYear;
    }

    public String getCardNumberMasked() {
        return cardNumberMasked;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public String getStatus() {
        return status;
    }
}
