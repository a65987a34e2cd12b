package pl.melsavo.app.model.pojo.mobike;

import pl.galtaza.operation.model.OK;

/**
 * Holds the text of a QR code sent by the server.
 */
public class QRCodeContainer extends OK {
    private String qrCode;

    public QRCodeContainer() {
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
