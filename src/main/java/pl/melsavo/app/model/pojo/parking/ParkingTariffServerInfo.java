/*
 * Holds a provider id, a tariff id and the current pricing mode string; the constructor sets all
 * three together, and setters can change each one afterwards.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

public class ParkingTariffServerInfo implements Serializable {

    private String currentPricingMode;
    private int parkingTariffId;
    private int providerId;

    /**
     * The first argument, named parkingAreaId, is stored as providerId, the second as
     * parkingTariffId and the third as currentPricingMode. There is no no-arg constructor.
     */
    public ParkingTariffServerInfo(int parkingAreaId, int parkingTariff, String parkingMode) {
        providerId = parkingAreaId;
        parkingTariffId = parkingTariff;
        currentPricingMode = parkingMode;
    }

    public String getCurrentPricingMode() {
        return this.currentPricingMode;
    }

    public int getParkingTariffId() {
        return this.parkingTariffId;
    }

    public int getProviderId() {
        return this.providerId;
    }

    public void setCurrentPricingMode(String currentPricingMode) {
        this.currentPricingMode = currentPricingMode;
    }

    public void setParkingTariffId(int parkingTariffId) {
        this.parkingTariffId = parkingTariffId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }
}
