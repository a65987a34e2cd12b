package purchase;

import request.ApiRequest;

/**
 * Buys long-distance tickets for a connection. The answer is an LDTTicketContainer, or a
 * BuyTicketOrderResponse while an external payment is pending.
 */
public class BuyRequest extends ApiRequest {
    private final int connectionId;
    private final int amount;
    private final String deviceId;
    private final String fullName;

    public BuyRequest(int connectionId, int amount, String deviceId, String fullName) {
        this.connectionId = connectionId;
        this.amount = amount;
        this.deviceId = deviceId;
        this.fullName = fullName;
    }

    @Override
    protected String getName() {
        return "BuyLDTTicket";
    }

    @Override
    protected void fillParams() {
        params.put("CONNECTION_ID", "" + connectionId);
        params.put("AMOUNT", "" + amount);
        params.put("DEVID", deviceId);
        params.put("FULL_NAME", fullName);
    }
}
