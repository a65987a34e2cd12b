/*
 * Names the PayUPaymentCards request; fillParams adds no parameters.
 */
package app.payment.requests;

import request.ApiRequest;

public class PayUPaymentCardsRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "PayUPaymentCards";
    }

    @Override
    protected void fillParams() {

    }
}
