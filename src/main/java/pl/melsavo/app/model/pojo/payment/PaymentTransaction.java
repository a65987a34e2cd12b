/*
 * Holds a session id, a crc value and a merchant id for a payment transaction, each set and read
 * through plain accessors.
 */
package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Data Transition Object representing payment transaction data.
 */
public class PaymentTransaction extends OK implements Serializable {

    /**
     * No constructor sets these fields, so each stays null until its setter runs.
     */
    private String sessionId;

    private String crc;

    private String merchantId;

    public String getCrc() {
        return crc;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
