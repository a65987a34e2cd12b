/*
 * Names PayPalRequestClientToken for a given amount.
 */
package app.payment.requests;

import request.ApiRequest;

public class PayPalRequestClientTokenRequest extends ApiRequest {

    private Long amount;

    public PayPalRequestClientTokenRequest(long amount) {
        this.amount = amount;
    }

    @Override
    protected String getName() {
        return "PayPalRequestClientToken";
    }

    @Override
    protected void fillParams() {
        // The long is boxed into the Long field and written as decimal text, so 2500 becomes
        // "2500".
        params.put("AMOUNT",""+amount);
    }

}
