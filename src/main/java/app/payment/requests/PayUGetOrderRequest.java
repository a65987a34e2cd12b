/*
 * Names PayUGetOrder and sends the deposit id unchanged under DEPOSIT_ID.
 */
package app.payment.requests;

import request.ApiRequest;

public class PayUGetOrderRequest extends ApiRequest {

    private String depositId;

    public PayUGetOrderRequest(String depositId) {
        this.depositId = depositId;
    }

    @Override
    protected String getName() {
        return "PayUGetOrder";
    }

    @Override
    protected void fillParams() {
        params.put("DEPOSIT_ID", depositId);
    }
}
