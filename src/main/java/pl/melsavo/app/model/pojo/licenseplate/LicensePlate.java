package pl.melsavo.app.model.pojo.licenseplate;

import java.io.Serializable;

/**
 * One registered plate: the server's id and the plate text (data).
 */
public class LicensePlate implements Serializable {

    private Long id;
    private String data;

    public LicensePlate() {
    }

    public LicensePlate(Long id, String data) {
        this.id = id;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The plate text, as list and chooser rows show it.
     */
    @Override
    public String toString() {
        return data;
    }
}
