/*
 * Holds a charging-status response on top of the OK base type: the session status, the current
 * EVSE id and its location. From that status it works out whether charging is running or still in
 * progress.
 */
package pl.melsavo.app.model.pojo.galnotec;

import pl.galtaza.operation.model.OK;

public class ChargingStatusContainer extends OK {
    private ChargingStatusPojo chargingStatus;
    private String currentEvsId;
    private LocationPojo location;

    public ChargingStatusPojo getChargingStatus() {
        return chargingStatus;
    }

    public String getCurrentEvsId() {
        return currentEvsId;
    }

    public LocationPojo getLocation() {
        return location;
    }


    public boolean isCharging(){
        // Returns false when no charging status is set, rather than failing.
        return getChargingStatus() != null && getChargingStatus().isCharging();
    }

    /**
     * Counts both waiting-for-plug and charging as in progress. It expects a charging status with
     * a non-null status, since neither is checked here.
     */
    public boolean isInProcess(){
        return getChargingStatus().getStatus().equals(ChargingStatusPojo.STATUS_WAITING_FOR_PLUG) ||
                getChargingStatus().getStatus().equals(ChargingStatusPojo.STATUS_CHARGING);
    }

    public void setChargingStatus(ChargingStatusPojo chargingStatus) {
        this.chargingStatus = chargingStatus;
    }

    public void setCurrentEvsId(String currentEvsId) {
        this.currentEvsId = currentEvsId;
    }

    public void setLocation(LocationPojo location) {
        this.location = location;
    }
}
