/*
 * Names the PayUDetails request; fillParams adds no parameters.
 */
package app.payment.requests;

import request.ApiRequest;

public class PayUDetailsRequest extends ApiRequest {
    @Override
    protected String getName() {
        return "PayUDetails";
    }

    @Override
    protected void fillParams() {

    }
}
