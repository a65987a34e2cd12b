/*
 * Asks for the zone and service provider at a position. Latitude and longitude are held as strings
 * and put into params unchanged, so they keep whatever format the caller used.
 */
package parking;

import request.ApiRequest;

public class FindCurrentZoneAndServiceProvider extends ApiRequest {

    private String latitude;
    private String longitude;

    public FindCurrentZoneAndServiceProvider(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected String getName() {
        return "FindCurrentZoneAndServiceProvider";
    }

    @Override
    protected void fillParams() {
        params.put("LATITUDE", latitude);
        params.put("LONGITUDE", longitude);
    }
}
