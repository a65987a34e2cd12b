/*
 * Order response extending OK whose order number has a getter but no setter.
 */
package pl.melsavo.app.model.pojo;

import pl.galtaza.operation.model.OK;

public class BuyTicketOrderResponse extends OK {

    private String orderNumber;


    public String getOrderNumber() {
        return orderNumber;
    }
}
