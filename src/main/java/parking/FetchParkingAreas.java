/*
 * A request named "FetchParkingAreas" that carries no parameters, so fillParams is empty.
 */
package parking;

import request.ApiRequest;

public class FetchParkingAreas extends ApiRequest {
    @Override
    protected String getName() {
        return "FetchParkingAreas";
    }

    @Override
    protected void fillParams() {
    }
}
