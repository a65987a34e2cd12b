/*
 * Looks up a deposit by mobile order id through payUGetDepositByMobileOrderId, placing the id as
 * given under ORDER_ID.
 */
package app.payment.requests;

import request.ApiRequest;

public class PayUGetDepositByMobileOrderIdRequest extends ApiRequest {

    private String orderId;

    public PayUGetDepositByMobileOrderIdRequest(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected String getName() {
        return "payUGetDepositByMobileOrderId";
    }

    @Override
    protected void fillParams() {
        params.put("ORDER_ID", orderId);

    }
}
