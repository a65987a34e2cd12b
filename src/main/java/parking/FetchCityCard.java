/*
 * A request named exactly "fetchCityCard" that adds nothing to params.
 */
package parking;

import request.ApiRequest;

public class FetchCityCard extends ApiRequest {
    @Override
    protected String getName() {
        return "fetchCityCard";
    }

    @Override
    protected void fillParams() {

    }
}
