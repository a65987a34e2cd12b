/*
 * Read-only description of a statute and its fee. The constructor supplies the id, url, fee,
 * operator logo and operator name, and every field is exposed through a getter.
 */
package pl.melsavo.app.model.pojo.mobiltek;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class MobiltekStatuteResponseDTO extends OK implements Serializable {
    /**
     * description, paymentHeader and serviceDescription have no setter and are not set by the
     * constructor, so within this class they stay null.
     */
    private String description;
    private Long fee;
    private String operatorLogo;
    private String operatorName;
    private String paymentHeader;
    private String serviceDescription;
    private Long statuteId;
    private String url;

    /**
     * Takes statuteId first and operatorName last; fee is boxed and may be passed as null.
     */
    public MobiltekStatuteResponseDTO(Long statuteId, String url, Long fee, String operatorLogo, String operatorName) {
        this.statuteId = statuteId;
        this.url = url;
        this.fee = fee;
        this.operatorLogo = operatorLogo;
        this.operatorName = operatorName;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getFee() {
        return this.fee;
    }

    public String getOperatorLogo() {
        return this.operatorLogo;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    public String getPaymentHeader() {
        return this.paymentHeader;
    }

    public String getServiceDescription() {
        return this.serviceDescription;
    }

    public Long getStatuteId() {
        return this.statuteId;
    }

    public String getUrl() {
        return this.url;
    }
}
