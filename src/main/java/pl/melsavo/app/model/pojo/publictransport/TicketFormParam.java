package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;

/**
 * One form field of a ticket description (name, type such as CODE, CITY or VALIDFROM n, and a
 * value), also sent back on a bought ticket with the value entered. The input time is in seconds
 * and stays null when the server sends none.
 */
public class TicketFormParam implements Serializable {

    private String name;
    private String type;
    private String value;
    private Integer inputTimeSeconds;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Integer getInputTimeSeconds() {
        return inputTimeSeconds;
    }

    public boolean isScanAgain() {
        return "SCAN_AGAIN_BTN".equals(type);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setInputTimeSeconds(Integer inputTimeSeconds) {
        this.inputTimeSeconds = inputTimeSeconds;
    }
}
