package mobiltek;

import request.ApiRequest;

/**
 * Fetches a carrier billing resource (an image) by its id, e.g. ALL_OPERATORS_LOGO.
 */
public class ResourceRequest extends ApiRequest {

    private String id;

    public ResourceRequest(String id) {
        this.id = id;
    }

    @Override
    protected String getName() {
        return "MobiltekResource";
    }

    @Override
    protected void fillParams() {
        params.put("RESOURCE_ID", id);
    }
}
