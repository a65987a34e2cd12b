/*
 * Uses the SetDefaultPaymentMethod name, taking the method string as given.
 */
package app.payment.requests;

import request.ApiRequest;

public class SetDefaultPaymentMethodRequest extends ApiRequest{

    private Long cardId;
    private String method;

    public SetDefaultPaymentMethodRequest(Long cardId, String method) {
        this.cardId = cardId;
        this.method = method;
    }

    @Override
    protected String getName() {
        return "SetDefaultPaymentMethod";
    }

    @Override
    protected void fillParams() {
        // A Long id of 42 becomes "42", while null becomes the text "null".
        params.put("CARD_ID", ""+cardId);
        params.put("METHOD", method);
    }
}
