/*
 * Names a site's operator and its hotline as plain strings, with no checks or formatting of
 * either.
 */
package pl.melsavo.app.model.pojo.galnotec;

import java.io.Serializable;

public class OperatorPojo implements Serializable {
    private String hotline;
    private String name;

    public String getHotline() {
        return hotline;
    }

    public String getName() {
        return name;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public void setName(String name) {
        this.name = name;
    }
}
