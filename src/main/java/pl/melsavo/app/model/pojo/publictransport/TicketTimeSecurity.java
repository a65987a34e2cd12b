/*
 * Serializable bean with a codeword, a QR code string and optional validity start and end
 * timestamps, exposed only through plain getters and setters.
 */
package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;

public class TicketTimeSecurity implements Serializable {

    private String codeword;
    private String qrCode;
    /**
     * Boxed Long, so a missing bound stays null instead of defaulting to zero; callers must check
     * for null before unboxing.
     */
    private Long validFromTimestamp;
    private Long validToTimestamp;

    public String getCodeword() {
        return codeword;
    }

    public String getQrCode() {
        return qrCode;
    }

    public Long getValidFromTimestamp() {
        return validFromTimestamp;
    }

    public Long getValidToTimestamp() {
        return validToTimestamp;
    }

    public void setCodeword(String codeword) {
        this.codeword = codeword;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setValidFromTimestamp(Long validFromTimestamp) {
        this.validFromTimestamp = validFromTimestamp;
    }

    public void setValidToTimestamp(Long validToTimestamp) {
        this.validToTimestamp = validToTimestamp;
    }
}
