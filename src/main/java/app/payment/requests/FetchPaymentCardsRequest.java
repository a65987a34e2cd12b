/*
 * Names the FetchPaymentCards request; fillParams adds no parameters.
 */
package app.payment.requests;

import request.ApiRequest;

public class FetchPaymentCardsRequest extends ApiRequest {
    @Override
    protected String getName() {
        return "FetchPaymentCards";
    }

    @Override
    protected void fillParams() {

    }
}
