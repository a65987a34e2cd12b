/*
 * Names RemovePaymentCard and sends the card id string unchanged under CARD_ID.
 */
package app.payment.requests;

import request.ApiRequest;

public class RemovePaymentCardRequest extends ApiRequest {

    String cardId;

    public RemovePaymentCardRequest(String cardId) {
        this.cardId = cardId;
    }

    @Override
    protected String getName() {
        return "RemovePaymentCard";
    }

    @Override
    protected void fillParams() {
        params.put("CARD_ID", cardId);
    }
}
