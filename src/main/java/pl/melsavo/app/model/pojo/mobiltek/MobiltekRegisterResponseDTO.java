package pl.melsavo.app.model.pojo.mobiltek;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Answer to a carrier billing registration: the number, its operator and the service price.
 */
public class MobiltekRegisterResponseDTO extends OK implements Serializable {
    private String mobile;
    private Integer operatorId;
    private Long mobiltekPrice;

    public String getMobile() {
        return mobile;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public Long getMobiltekPrice() {
        return mobiltekPrice;
    }
}
