package apicalls;

import request.ApiRequest;

/**
 * Fetches the list of public transport providers (cities).
 */
public class ProvidersRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "FetchTransportProviders";
    }

    @Override
    protected void fillParams() {
    }
}
