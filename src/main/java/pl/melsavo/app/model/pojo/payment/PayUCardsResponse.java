/*
 * Wraps the array of card entries from one server response.
 */
package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Data Transition Object representing a list of PayU Credit Card.
 */
public class PayUCardsResponse extends OK implements Serializable {

    private PayUCardResponse[] cards;

    public PayUCardsResponse(PayUCardResponse[] cards) {
        this.cards = cards;
    }

    /**
     * Exposes the cards field under the name paymentProviders and returns the stored array itself.
     */
    public PayUCardResponse[] getPaymentProviders() {
        return cards;
    }

    public void setPaymentProviders(PayUCardResponse[] paymentProviders) {
        this.cards = paymentProviders;
    }
}
