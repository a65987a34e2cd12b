package pl.melsavo.app.model.pojo.galnotec;

import java.util.List;

import pl.galtaza.operation.model.OK;

/**
 * The charging sites around the requested point; null when the answer carries none.
 */
public class LocationContainer extends OK {
    private List<LocationPojo> locations;

    public List<LocationPojo> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationPojo> locations) {
        this.locations = locations;
    }
}
