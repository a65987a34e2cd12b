/*
 * Requests the tariff of one provider, sending the provider id given to the constructor under
 * PROVIDER_ID.
 */
package parking;

import request.ApiRequest;

public class FetchParkingTariff extends ApiRequest {

    private long providerId;

    public FetchParkingTariff(long providerId) {
        this.providerId = providerId;
    }

    @Override
    protected String getName() {
        return "FetchParkingTariff";
    }

    @Override
    protected void fillParams() {
        // The long becomes decimal text by concatenation, so 42 is sent as "42".
        params.put("PROVIDER_ID", providerId+"");

    }
}
