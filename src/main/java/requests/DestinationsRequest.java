package requests;

import request.ApiRequest;

/**
 * Lists the stations reachable from a start station (LDTLocationContainer).
 */
public class DestinationsRequest extends ApiRequest {
    private final int fromId;

    public DestinationsRequest(int fromId) {
        this.fromId = fromId;
    }

    @Override
    protected String getName() {
        return "FetchLDTDestinations";
    }

    @Override
    protected void fillParams() {
        params.put("FROM_ID", "" + fromId);
    }
}
