package requests;

import request.ApiRequest;

/**
 * Lists the connections (tariffs) between two stations, optionally via a third; viaId -1 means
 * none (LDTConnectionContainer).
 */
public class ConnectionsRequest extends ApiRequest {
    private final int fromId;
    private final int toId;
    private final int viaId;

    public ConnectionsRequest(int fromId, int toId, int viaId) {
        this.fromId = fromId;
        this.toId = toId;
        this.viaId = viaId;
    }

    @Override
    protected String getName() {
        return "FetchLDTConnections";
    }

    @Override
    protected void fillParams() {
        params.put("FROM_ID", "" + fromId);
        params.put("TO_ID", "" + toId);
        params.put("VIA_ID", "" + viaId);
    }
}
