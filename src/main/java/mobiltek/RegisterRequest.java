package mobiltek;

import request.ApiRequest;

/**
 * Registers a phone number for carrier billing; the server sends an SMS PIN.
 */
public class RegisterRequest extends ApiRequest {

    private String id;

    public RegisterRequest(String id) {
        this.id = id;
    }

    @Override
    protected String getName() {
        return "MobiltekRegister";
    }

    @Override
    protected void fillParams() {
        params.put("MOBILE", id);
    }
}
