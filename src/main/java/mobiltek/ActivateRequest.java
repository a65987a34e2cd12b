package mobiltek;

import request.ApiRequest;

/**
 * Activates carrier billing with the SMS PIN, accepting the given statute.
 */
public class ActivateRequest extends ApiRequest {

    private int orgId;
    private String pass;

    public ActivateRequest(int orgId, String pass) {
        this.orgId = orgId;
        this.pass = pass;
    }

    @Override
    protected String getName() {
        return "MobiltekActivate";
    }

    @Override
    protected void fillParams() {
        params.put("STATUTE_ID", "" + orgId);
        params.put("PIN", pass);
    }
}
