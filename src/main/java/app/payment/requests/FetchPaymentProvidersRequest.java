/*
 * Names the request fetchPaymentProviders, with a lowercase first letter, and adds no parameters.
 */
package app.payment.requests;

import request.ApiRequest;

public class FetchPaymentProvidersRequest extends ApiRequest {
    @Override
    protected String getName() {
        return "fetchPaymentProviders";
    }

    @Override
    protected void fillParams() {

    }
}
