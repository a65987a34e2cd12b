/*
 * Groups what the server returns when an order is accepted: a deposit id, both order identifiers,
 * the accepted pay method, a status object and a redirect address. The pay method and status are
 * nested objects, so reading a status code means going through getStatus, which returns null if
 * none was given.
 */
package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Data Transition Object representing PayU parameters needed for payment initialization.
 */
public class PayUOrderAcceptedDTO extends OK implements Serializable {

    private Long depositId;
    private String orderId;
    private String extOrderId;
    private PayUPayMethodsAcceptedDTO payMethods;
    private PayUOrderStatusDTO status;
    private String redirectUri;

    /**
     * Stores the given references as they are, nested objects included; no argument is checked for
     * null.
     */
    public PayUOrderAcceptedDTO(Long depositId, String orderId, String extOrderId, PayUPayMethodsAcceptedDTO payMethods, PayUOrderStatusDTO status, String redirectUri) {
        this.depositId = depositId;
        this.orderId = orderId;
        this.extOrderId = extOrderId;
        this.payMethods = payMethods;
        this.status = status;
        this.redirectUri = redirectUri;
    }

    public Long getDepositId() {
        return depositId;
    }

    public String getExtOrderId() {
        return extOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public PayUPayMethodsAcceptedDTO getPayMethods() {
        return payMethods;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public PayUOrderStatusDTO getStatus() {
        return status;
    }

    public void setDepositId(Long depositId) {
        this.depositId = depositId;
    }

    public void setExtOrderId(String extOrderId) {
        this.extOrderId = extOrderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayMethods(PayUPayMethodsAcceptedDTO payMethods) {
        this.payMethods = payMethods;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setStatus(PayUOrderStatusDTO status) {
        this.status = status;
    }
}
