/*
 * Describes one parking tariff: its id, its insert date as text, an area element id, and
 * configuration data holding its subareas.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class ParkingTariff extends OK implements Serializable {
    private int id;
    private String insertDate;
    private ParkingConfigData parkingConfigData;
    /**
     * Defaults to -1, so a tariff whose setter was never called reads -1 here, while id defaults
     * to 0.
     */
    private int parkingAreaElementId = -1;


    public int getId() {
        return id;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public int getParkingAreaElementId() {
        return parkingAreaElementId;
    }

    public ParkingConfigData getParkingConfigData() {
        return parkingConfigData;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public void setParkingAreaElementId(int parkingAreaElementId) {
        this.parkingAreaElementId = parkingAreaElementId;
    }

    public void setParkingConfigData(ParkingConfigData parkingConfigData) {
        this.parkingConfigData = parkingConfigData;
    }

}
