/*
 * Sends FetchLDTProviders with no parameters.
 */
package requests;

import request.ApiRequest;

/**
 * Lists the long-distance providers (LDTProviderContainer).
 */
public class ProvidersRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "FetchLDTProviders";
    }

    /**
     * Adds no parameters, so the call is identified by its name alone.
     */
    @Override
    protected void fillParams() {
    }
}
