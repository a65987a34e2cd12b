/*
 * Names FetchP243DSecure and puts the constructor's order id, as given, under ORDER_ID.
 */
package app.payment.requests;

import request.ApiRequest;

public class FetchP243DSecureRequest extends ApiRequest {

    private String orderId;

    public FetchP243DSecureRequest(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected String getName() {
        return "FetchP243DSecure";
    }

    @Override
    protected void fillParams() {
        params.put("ORDER_ID", orderId);
    }
}
