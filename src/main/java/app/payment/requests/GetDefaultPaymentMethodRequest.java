/*
 * Names the GetDefaultPaymentMethod request; fillParams adds no parameters to params.
 */
package app.payment.requests;

import request.ApiRequest;

public class GetDefaultPaymentMethodRequest extends ApiRequest{

    @Override
    protected String getName() {
        return "GetDefaultPaymentMethod";
    }

    @Override
    protected void fillParams() {

    }
}
