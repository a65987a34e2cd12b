package apicalls;

import request.ApiRequest;

/**
 * Fetches the ticket tariff of one transport provider.
 */
public class TariffRequest extends ApiRequest {
    int providerId;

    public TariffRequest(int providerId) {
        this.providerId = providerId;
    }

    @Override
    protected String getName() {
        return "FetchTransportTariff";
    }

    @Override
    protected void fillParams() {
        params.put("PROVIDER_ID", "" + providerId);
    }
}
