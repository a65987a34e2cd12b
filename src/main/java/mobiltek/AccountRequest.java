package mobiltek;

import request.ApiRequest;

/**
 * Fetches the carrier billing account (number, operator, status).
 */
public class AccountRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "MobiltekAccount";
    }

    @Override
    protected void fillParams() {
    }
}
