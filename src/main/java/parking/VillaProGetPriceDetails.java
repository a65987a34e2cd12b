/*
 * Asks for price details for a plate at one parking site, identified by villaParkingId. Both
 * strings go into params unchanged under LICENSE_PLATE and VILLA_PARKING_ID.
 */
package parking;

import request.ApiRequest;

public class VillaProGetPriceDetails extends ApiRequest {

    String licensePlate;
    String villaParkingId;

    public VillaProGetPriceDetails(String licensePlate, String villaParkingId) {
        this.licensePlate = licensePlate;
        this.villaParkingId = villaParkingId;
    }

    @Override
    protected String getName() {
        return "VillaProGetPriceDetails";
    }

    @Override
    protected void fillParams() {
        params.put("LICENSE_PLATE", licensePlate);
        params.put("VILLA_PARKING_ID", villaParkingId);
    }
}
