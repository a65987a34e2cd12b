/*
 * Asks for buffer information on one parking ticket. Its id is held as a string and put into
 * params under PARKING_TICKET_ID without conversion.
 */
package parking;

import request.ApiRequest;

public class GetParkingBufferInfo extends ApiRequest {

    private String parkingTicketId;

    public GetParkingBufferInfo(String parkingTicketId) {
        this.parkingTicketId = parkingTicketId;
    }

    @Override
    protected String getName() {
        return "GetParkingBufferInfo";
    }

    @Override
    protected void fillParams() {
        params.put("PARKING_TICKET_ID", parkingTicketId);
    }
}
