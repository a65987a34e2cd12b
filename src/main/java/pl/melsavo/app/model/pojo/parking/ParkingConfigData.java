/*
 * Holds the tariff subareas and selects them by pricing mode: either a single subarea with a given
 * id, or every subarea in that mode.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParkingConfigData implements Serializable {

    private ParkingTariffSubarea[] parkingTariffSubareas;

    public ParkingConfigData(ParkingTariffSubarea[] parkingTariffSubareas) {
        setParkingTariffSubareas(parkingTariffSubareas);
    }

    /**
     * Returns the first subarea whose pricing mode equals the argument and whose id matches, or
     * null if none does. Each subarea's getPricingMode must be non-null, since equals is called on
     * it.
     */
    public ParkingTariffSubarea getParkingTariffSubareaById(String pricingMode, int parkingTariffSubareaId) {
        for (ParkingTariffSubarea subarea : parkingTariffSubareas) {
            if (subarea.getPricingMode().equals(pricingMode)
                    && subarea.getId() == parkingTariffSubareaId) {
                return subarea;
            }
        }
        return null;
    }

    /**
     * Filters only by pricing mode and keeps array order; a new list is built on each call and is
     * empty when nothing matches.
     */
    public List<ParkingTariffSubarea> getParkingTariffSubareaForToday(String pricingMode) {
        List<ParkingTariffSubarea> listSubAreas = new ArrayList<>();
        for (ParkingTariffSubarea subarea : parkingTariffSubareas) {
            if (subarea.getPricingMode().equals(pricingMode)) {
                listSubAreas.add(subarea);
            }
        }
        return listSubAreas;
    }

    public ParkingTariffSubarea[] getParkingTariffSubareas() {
        return this.parkingTariffSubareas;
    }

    public void setParkingTariffSubareas(ParkingTariffSubarea[] parkingTariffSubareas) {
        this.parkingTariffSubareas = parkingTariffSubareas;
    }

    public ParkingConfigData() {
    }
}
