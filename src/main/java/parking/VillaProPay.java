/*
 * Pays a ticket at a parking site. Here the ticket id is a string and is copied into params
 * unchanged, unlike the numeric id in FinishParking.
 */
package parking;

import request.ApiRequest;

public class VillaProPay extends ApiRequest {

    String ticketId;
    String villaParkingId;

    public VillaProPay(String ticketId, String villaParkingId) {
        this.ticketId = ticketId;
        this.villaParkingId = villaParkingId;
    }

    @Override
    protected String getName() {
        return "VillaProPay";
    }

    @Override
    protected void fillParams() {
        params.put("TICKET_ID", ticketId);
        params.put("VILLA_PARKING_ID", villaParkingId);
    }
}
