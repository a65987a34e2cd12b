/*
 * Holds the stored cards as an array, and the getter hands out that same array, not a copy.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.NewResponse;

/**
 * Wraps the user's stored payment cards.
 */
public class PaymentCardContainer extends NewResponse implements Serializable {
    private PaymentCard[] paymentCards;

    public PaymentCard[] getPaymentCards() {
        return paymentCards;
    }
}
