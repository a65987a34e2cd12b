/*
 * Wraps an optional LicensePlateInfo together with a flag that says whether a ticket is present.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

import pl.melsavo.app.model.pojo.licenseplate.LicensePlateInfo;
import pl.galtaza.operation.model.OK;

public class ParkingBufferContainer extends OK implements Serializable {

    private boolean containsTicket = false;
    private LicensePlateInfo licensePlateInfo;

    public ParkingBufferContainer() {
    }

    public LicensePlateInfo getLicensePlateInfo() {
        return licensePlateInfo;
    }

    public boolean isContainsTicket() {
        return containsTicket;
    }

    public void setContainsTicket(boolean containsTicket) {
        this.containsTicket = containsTicket;
    }

    public void setLicensePlateInfo(LicensePlateInfo licensePlateInfo) {
        this.licensePlateInfo = licensePlateInfo;
    }

    /**
     * Passing info here sets containsTicket to true. The setters change the flag and the info
     * independently, so calling setLicensePlateInfo alone leaves the flag false.
     */
    public ParkingBufferContainer(LicensePlateInfo licensePlateInfo) {
        this.licensePlateInfo = licensePlateInfo;
        containsTicket = true;
    }

}
