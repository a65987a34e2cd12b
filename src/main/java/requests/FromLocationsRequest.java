/*
 * Sends FetchLDTFromLocations with the provider id, written as decimal text, as its only
 * parameter.
 */
package requests;

import request.ApiRequest;

/**
 * Lists the start stations of a long-distance provider (LDTLocationContainer).
 */
public class FromLocationsRequest extends ApiRequest {
    private final int providerId;

    public FromLocationsRequest(int providerId) {
        this.providerId = providerId;
    }

    @Override
    protected String getName() {
        return "FetchLDTFromLocations";
    }

    @Override
    protected void fillParams() {
        // Concatenating with "" turns the int into its decimal string, so 7 becomes "7".
        params.put("PROVIDER_ID", "" + providerId);
    }
}
