package mobiltek;

import request.ApiRequest;

/**
 * Carrier billing status call; the manager screen sends it when the user withdraws consent.
 */
public class StatusRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "MobiltekStatus";
    }

    @Override
    protected void fillParams() {
    }
}
