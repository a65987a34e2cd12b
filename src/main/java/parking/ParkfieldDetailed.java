/*
 * Queries details for a plate on a given device. Plate and device identifier are stored by the
 * constructor and passed into params as given.
 */
package parking;

import request.ApiRequest;

public class ParkfieldDetailed extends ApiRequest {

    String licensePlate;
    String deviceIdentifier;

    public ParkfieldDetailed(String licensePlate, String deviceIdentifier) {
        this.licensePlate = licensePlate;
        this.deviceIdentifier = deviceIdentifier;
    }

    @Override
    protected String getName() {
        return "ParkfieldDetailed";
    }

    @Override
    protected void fillParams() {
        params.put("LICENSE_PLATE", licensePlate);
        params.put("DEVICE_IDENTIFIER", deviceIdentifier);
    }
}
