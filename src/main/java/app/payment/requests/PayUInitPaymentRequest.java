/*
 * Names PayUInitPayment and puts the supplied token, as given, under TOKEN.
 */
package app.payment.requests;

import request.ApiRequest;

public class PayUInitPaymentRequest extends ApiRequest {

    private String token;

    public PayUInitPaymentRequest(String token) {
        this.token = token;
    }

    @Override
    protected String getName() {
        return "PayUInitPayment";
    }

    @Override
    protected void fillParams() {
        params.put("TOKEN", token);
    }
}
