package request.order;

import request.ApiRequest;

/**
 * Polls the result of a paid order. While the payment is pending the server answers "not ready"
 * (OrderNotReadyException); afterwards it returns what the direct purchase would have returned.
 */
public class OrderStatusRequest extends ApiRequest {
    private final String orderNumber;

    public OrderStatusRequest(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    protected String getName() {
        return "FetchResponseByOrder";
    }

    @Override
    protected void fillParams() {
        params.put("ORDER_ID", orderNumber);
    }
}
