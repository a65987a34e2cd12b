/*
 * Read-only holder for a mobile number, an operator id and a status, filled only through its
 * constructor.
 */
package pl.melsavo.app.model.pojo.mobiltek;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class MobiltekAccountDTO extends OK implements Serializable {

    private String mobile;
    private Integer operatorId;
    private String status;

    /**
     * Arguments come in the order mobile, status, operatorId, which differs from the field order;
     * the no-arg constructor leaves all three null.
     */
    public MobiltekAccountDTO(String mobile, String status, Integer operatorId) {
        this.mobile = mobile;
        this.status = status;
        this.operatorId = operatorId;
    }

    public String getMobile() {
        return mobile;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public String getStatus() {
        return status;
    }

    public MobiltekAccountDTO(){}
}
