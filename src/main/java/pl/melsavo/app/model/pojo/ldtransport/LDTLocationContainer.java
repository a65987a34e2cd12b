/*
 * Wraps an array of LDTLocation objects. The array is stored by reference, is null after the empty
 * constructor, and has no setter to replace it.
 */
package pl.melsavo.app.model.pojo.ldtransport;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class LDTLocationContainer extends OK implements Serializable {

    private LDTLocation[] locations;

    public LDTLocationContainer() {
    }

    public LDTLocation[] getLocations() {
        return locations;
    }

    public LDTLocationContainer(LDTLocation[] locations) {
        this.locations = locations;
    }
}
