/*
 * Describes one connector of a charging point: electrical limits, plug standard, status and tariff
 * id, plus a short label built from standard and power. EvsPojo uses the first connector's label
 * as its own description.
 */
package pl.melsavo.app.model.pojo.galnotec;

import java.io.Serializable;

public class ConnectorPojo implements Serializable {
    private Integer ampere;
    private String format;
    private Long id;
    private Integer maxPower;
    private String powerType;
    private String standard;
    private String status;
    /**
     * Links the connector to a tariff by id; nothing here resolves it.
     */
    private String  tariffId;
    private Integer voltage;

    public Integer getAmpere() {
        return ampere;
    }

    /**
     * Strips every "IEC_62196_T" from the standard and appends the maximum power, so standard
     * "IEC_62196_T2" with maxPower 22 gives "Typ 2 / 22 kW". A standard without that text passes
     * through whole, a null maxPower prints as "null", and standard must be non-null.
     */
    public String getDescriptionString(){
       return "Typ "+standard.replace("IEC_62196_T", "") + " / "+maxPower +" kW";
    }

    public String getFormat() {
        return format;
    }

    public Long getId() {
        return id;
    }

    public Integer getMaxPower() {
        return maxPower;
    }

    public String getPowerType() {
        return powerType;
    }

    public String getStandard() {
        return standard;
    }

    public String getStatus() {
        return status;
    }

    public String getTariffId() {
        return tariffId;
    }

    public Integer getVoltage() {
        return voltage;
    }

    public void setAmpere(Integer ampere) {
        this.ampere = ampere;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMaxPower(Integer maxPower) {
        this.maxPower = maxPower;
    }

    public void setPowerType(String powerType) {
        this.powerType = powerType;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTariffId(String tariffId) {
        this.tariffId = tariffId;
    }

    public void setVoltage(Integer voltage) {
        this.voltage = voltage;
    }
}
