/*
 * Holds a parking area's id, basename and public name, which are fixed at construction because
 * there are no setters.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

public class ParkingAreaListElement implements Serializable {

    /**
     * The no-arg constructor leaves id at -1 and both names empty. An empty basename is contained
     * in any string, so such an element matches every name in
     * ParkingAreasList.getParkingAreaListElementByName.
     */
    private int id = -1;

    private String basename = "";

    private String publicName = "";

    public String getBasename() {
        return this.basename;
    }

    public int getId() {
        return this.id;
    }

    public String getPublicName() {
        return this.publicName;
    }

    public ParkingAreaListElement(int id, String basename, String publicName) {
        this.id = id;
        this.basename = basename;
        this.publicName = publicName;
    }

    public ParkingAreaListElement() {
    }
}
