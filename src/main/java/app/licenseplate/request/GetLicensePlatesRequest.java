/*
 * API request named GetLicensePlates that sends no parameters, as fillParams adds none.
 */
package app.licenseplate.request;

import request.ApiRequest;

public class GetLicensePlatesRequest extends ApiRequest {
    @Override
    protected String getName() {
        return "GetLicensePlates";
    }

    @Override
    protected void fillParams() { }
}
