/*
 * Exposes an img string through getImage, but no code in this class ever assigns img.
 */
package pl.melsavo.app.model.pojo.mobiltek;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class MobiltekResourceDTO extends OK implements Serializable {
    private String img;

    public MobiltekResourceDTO() {}

    public String getImage() {
        return this.img;
    }
}
