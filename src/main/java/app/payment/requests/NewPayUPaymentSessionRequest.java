/*
 * Names NewPayUPaymentSession and sends the given method and amount strings unchanged under METHOD
 * and AMOUNT. The amount is not parsed or formatted here.
 */
package app.payment.requests;

import request.ApiRequest;

public class NewPayUPaymentSessionRequest  extends ApiRequest{

    private String method;
    private String amount;

    public NewPayUPaymentSessionRequest(String method, String amount) {
        this.method = method;
        this.amount = amount;
    }

    @Override
    protected String getName() {
        return "NewPayUPaymentSession";
    }

    @Override
    protected void fillParams() {
        params.put("METHOD", method);
        params.put("AMOUNT", amount);
    }
}
