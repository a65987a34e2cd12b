/*
 * Carries the state of one payment order from the server: both order identifiers, the amount, the
 * currency text, the status text and a redirect address. The constructor and setters store these
 * without checks.
 */
package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Data Transition Object representing the payment status response from PayU.
 */
public class PayUDepositDTO extends OK implements Serializable {

    private String orderId;
    private String extOrderId;
    /**
     * Boxed Long, so an absent amount stays null, and unboxing it in arithmetic would throw
     * NullPointerException.
     */
    private Long amount;
    private String currency;
    private String status;
    private String redirectUri;

    /**
     * Parameters follow field order; orderId and extOrderId are both Strings, so swapping them
     * compiles unnoticed.
     */
    public PayUDepositDTO(String orderId, String extOrderId, Long amount, String currency, String status, String redirectUri) {
        this.orderId = orderId;
        this.extOrderId = extOrderId;
        this.amount = amount;
        this.currency = currency;
        this.status = status;
        this.redirectUri = redirectUri;
    }

    public Long getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExtOrderId() {
        return extOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtOrderId(String extOrderId) {
        this.extOrderId = extOrderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
