/*
 * Holds a status code and a severity for an order.
 */
package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Data Transition Object representing a PayU order status.
 */
public class PayUOrderStatusDTO extends OK implements Serializable {

    private String statusCode;

    /**
     * Set only by the constructor, with no getter, so this class offers no way to read it back.
     */
    private String severity;

    public PayUOrderStatusDTO(String statusCode, String severity) {
        this.statusCode = statusCode;
        this.severity = severity;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
