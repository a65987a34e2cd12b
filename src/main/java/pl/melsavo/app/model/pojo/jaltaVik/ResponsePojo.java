package pl.melsavo.app.model.pojo.jaltaVik;

import java.io.Serializable;

/**
 * Base of the JaltaVik answers: the success flag every answer carries. A missing flag reads as
 * false.
 */
public class ResponsePojo implements Serializable {
    private Boolean success;

    public Boolean getSuccess() {
        return success != null && success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
