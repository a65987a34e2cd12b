package pl.melsavo.app.model.pojo.galnotec;

import java.io.Serializable;

/**
 * Answer to a start request: the charging id and whether the EVS was reserved.
 */
public class StartChargingPojo implements Serializable {
    private Long id;
    private boolean success;

    public Long getId() {
        return id;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
