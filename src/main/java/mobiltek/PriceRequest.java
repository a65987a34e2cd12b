/*
 * Sends the operator id as OPERATOR_ID under the MobiltekPrice call name.
 */
package mobiltek;

import request.ApiRequest;

/**
 * Fetches the carrier billing fee.
 */
public class PriceRequest extends ApiRequest {

    private Integer orgId;

    public PriceRequest(Integer orgId) {
        this.orgId = orgId;
    }

    @Override
    protected String getName() {
        return "MobiltekPrice";
    }

    @Override
    protected void fillParams() {
        // String concatenation turns a null orgId into "null".
        params.put("OPERATOR_ID", "" + orgId);
    }
}
