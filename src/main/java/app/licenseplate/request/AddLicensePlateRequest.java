/*
 * Builds the API call named AddLicensePlate, sending the plate string given to the constructor as
 * the LICENSE_PLATE parameter.
 */
package app.licenseplate.request;

import request.ApiRequest;

public class AddLicensePlateRequest extends ApiRequest {
    private String licensePlate;

    public AddLicensePlateRequest(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    @Override
    protected String getName() {
        return "AddLicensePlate";
    }

    @Override
    protected void fillParams() {
        params.put("LICENSE_PLATE", licensePlate);
    }
}
