/*
 * Reloads purchased tickets for the device id given at construction. The id is sent as DEVID even
 * when it is null.
 */
package request;

public class ReloadPurchasedTicketsRequest extends ApiRequest {
    String deviceId;

    public ReloadPurchasedTicketsRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    protected String getName() {
        return "ReloadPurchasedTickets";
    }

    @Override
    protected void fillParams() {
        params.put("DEVID", deviceId);
    }
}
