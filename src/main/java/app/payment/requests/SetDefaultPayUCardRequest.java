/*
 * Uses the SetDefaultPaymentMethod name, sending CARD_ID from the constructor and always fixing
 * METHOD to PAYU_CARD.
 */
package app.payment.requests;

import request.ApiRequest;

public class SetDefaultPayUCardRequest extends ApiRequest{

    private String cardId;

    public SetDefaultPayUCardRequest(String cardId) {
        this.cardId = cardId;
    }

    @Override
    protected String getName() {
        return "SetDefaultPaymentMethod";
    }

    @Override
    protected void fillParams() {
        params.put("CARD_ID",cardId);
        params.put("METHOD", "PAYU_CARD");

    }
}
