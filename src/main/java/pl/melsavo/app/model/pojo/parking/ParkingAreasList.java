/*
 * Holds an array of parking area elements and looks one up either by id or by the longest basename
 * contained in a given name. The array can be passed in directly, copied from a list, or allocated
 * with 1000 slots.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;
import java.util.List;

import pl.galtaza.operation.model.OK;

public class ParkingAreasList extends OK implements Serializable {

    private ParkingAreaListElement[] parkingTariffListElements;

    /**
     * Returns the first element with the given id, or null if none matches; it behaves the same as
     * getParkingAreaListElementById.
     */
    public ParkingAreaListElement getParkingAreaListElement(int parkingElementId) {
        for (ParkingAreaListElement element : parkingTariffListElements){
            if (element.getId() == parkingElementId){
                return element;
            }
        }
        return null;
    }

    public ParkingAreaListElement getParkingAreaListElementById(int parkingElementId) {
        for (ParkingAreaListElement element : parkingTariffListElements) {
            if (element.getId() == parkingElementId) {
                return element;
            }
        }
        return null;
    }

    /**
     * Lowercases both strings and strips spaces, then keeps the element whose normalized basename
     * is contained in the normalized input and is the longest such basename; because of >=, ties
     * go to the later element. For example, input Old Town East becomes oldtowneast; with Old Town
     * (length 7) at position 0 and Town East (length 8) at position 1, the element at position 1
     * is returned.
     */
    public ParkingAreaListElement getParkingAreaListElementByName(String basename) {
        int index = -1;
        int indexWithLongerBasename = -1;
        int longestBasenameLength = 0;
        int basenameLength;
        for (ParkingAreaListElement element : parkingTariffListElements) {
            if (basename.toLowerCase().replaceAll(" ","").trim().contains(
                    element.getBasename().toLowerCase().replaceAll(" ", "").trim())) {
                basenameLength =element.getBasename().toLowerCase().replaceAll(" ", "").trim().length();
                // index is advanced in both branches, so it always equals the current element's
                // position in the array.
                index++;
                if(basenameLength >= longestBasenameLength){
                    longestBasenameLength = basenameLength;
                    indexWithLongerBasename = index;
                }
            }else {
                index++;
            }
        }
        if(indexWithLongerBasename != -1){
            return parkingTariffListElements[indexWithLongerBasename];
        }
        return null;
    }

    public ParkingAreaListElement[] getParkingTariffListElements() {
        return this.parkingTariffListElements;
    }

    public ParkingAreasList(ParkingAreaListElement[] parkingTariffListElements) {
        this.parkingTariffListElements = parkingTariffListElements;
    }

    public ParkingAreasList(List<ParkingAreaListElement> list) {
        parkingTariffListElements = new ParkingAreaListElement[list.size()];
        int i = 0;
        for (ParkingAreaListElement element : list) {
            parkingTariffListElements[i] = element;
            i++;
        }
    }

    public ParkingAreasList() {
        parkingTariffListElements = new ParkingAreaListElement[1000];
    }

}
