package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * The 3-D Secure page of a card payment, opened in P243dsActivity.
 */
public class P243DSecureResponse extends OK implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
