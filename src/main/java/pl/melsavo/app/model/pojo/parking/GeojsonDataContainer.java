package pl.melsavo.app.model.pojo.parking;

import pl.galtaza.operation.model.OK;

/**
 * Response holding the parking zones as GeoJSON data (a GeoData feature collection).
 */
public class GeojsonDataContainer extends OK {

    private GeoData geojsonData;

    public GeoData getGeojsonData() {
        return geojsonData;
    }
}
