package requests;

import request.ApiRequest;

/**
 * Lists the via stations between a start and an end station (LDTLocationContainer).
 */
public class ViaLocationsRequest extends ApiRequest {
    private final int fromId;
    private final int toId;

    public ViaLocationsRequest(int fromId, int toId) {
        this.fromId = fromId;
        this.toId = toId;
    }

    @Override
    protected String getName() {
        return "FetchLDTViaLocations";
    }

    @Override
    protected void fillParams() {
        params.put("FROM_ID", "" + fromId);
        params.put("TO_ID", "" + toId);
    }
}
