/*
 * Names PayUCancelOrder and sends the given id under ORDER_ID without conversion.
 */
package app.payment.requests;

import request.ApiRequest;

public class PayUCancelOrderRequest extends ApiRequest {

    private String orderId;

    public PayUCancelOrderRequest(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected String getName() {
        return "PayUCancelOrder";
    }

    @Override
    protected void fillParams() {
        params.put("ORDER_ID", orderId);
    }
}
