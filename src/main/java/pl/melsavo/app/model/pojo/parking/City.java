package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

/**
 * The city of the zone the device stands in, by name.
 */
public class City implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
