/*
 * Extends an existing ticket by a duration. Both values are numbers and are sent as decimal text
 * under TICKET_ID and DURATION.
 */
package parking;

import request.ApiRequest;

public class ProlongParking extends ApiRequest{

    long ticketId;
    int duration;

    public ProlongParking(long ticketId, int duration) {
        this.ticketId = ticketId;
        this.duration = duration;
    }

    @Override
    protected String getName() {
        return "ProlongParking";
    }

    @Override
    protected void fillParams() {

        params.put("TICKET_ID", ticketId +"");
        params.put("DURATION", duration +"");


    }
}
