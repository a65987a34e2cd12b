/*
 * Names the FetchPayUPaymentMethods request; fillParams adds no parameters to params.
 */
package app.payment.requests;

import request.ApiRequest;

public class FetchPayUPaymentMethodsRequest extends ApiRequest {
    @Override
    protected String getName() {
        return "FetchPayUPaymentMethods";
    }

    @Override
    protected void fillParams() {

    }
}
