/*
 * Captcha response with an id and a code that may arrive in either of two fields.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class CaptchaCode extends OK implements Serializable {

    private String id;
    private String value;
    private String code;

    /**
     * Returns value when it is non-null, otherwise code, so if both are null the result is null.
     */
    public String getCaptchaCode() {
        return (value != null) ? value : code;
    }

    public String getId() {
        return id;
    }
}
