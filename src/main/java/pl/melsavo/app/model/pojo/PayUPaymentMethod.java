package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * A PayU payment method: the name shown to the user, the value sent back as METHOD and the URL of
 * its logo.
 */
public class PayUPaymentMethod extends OK implements Serializable {
    private String name;
    private String value;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
