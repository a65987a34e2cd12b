/*
 * Holds an array of license plates and finds one by its numeric id or by its data string,
 * returning the first match or null.
 */
package pl.melsavo.app.model.pojo.licenseplate;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class LicenscePlates extends OK implements Serializable{

    private LicensePlate[] plates;

    public LicenscePlates(){};

    public  LicensePlate getLicensePlate(Long id){
        for (LicensePlate plate : plates) {
            // Compares through longValue so two distinct Long objects with equal values still
            // match; id must not be null, and plates must be set before any lookup.
            if (plate.getId().longValue() == id.longValue()){
                return plate;
            }
        }
        return null;
    }

    public LicensePlate getLicensePlate(String data){
        for (LicensePlate plate : plates) {
            if (plate.getData().equals(data)){
                return plate;
            }
        }
        return null;
    }

    public LicensePlate[] getPlates() {
        return plates;
    }

    public void setPlates(LicensePlate[] plates) {
        this.plates = plates;
    }

    public LicenscePlates(LicensePlate[] plates) {
        this.plates = plates;
    }
}
