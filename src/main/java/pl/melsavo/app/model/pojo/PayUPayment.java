package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * A new PayU top-up session: the payment page to open in the WebView.
 */
public class PayUPayment extends OK implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
