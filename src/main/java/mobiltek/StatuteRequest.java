/*
 * Sends the operator id as OPERATOR_ID under the MobiltekStatute call name, through the inherited
 * params map.
 */
package mobiltek;

import request.ApiRequest;

/**
 * Fetches the carrier billing statute of an operator.
 */
public class StatuteRequest extends ApiRequest {

    private Integer orgId;

    public StatuteRequest(Integer orgId) {
        this.orgId = orgId;
    }

    @Override
    protected String getName() {
        return "MobiltekStatute";
    }

    @Override
    protected void fillParams() {
        // String concatenation turns a null orgId into "null" instead of failing.
        params.put("OPERATOR_ID", "" + orgId);
    }
}
