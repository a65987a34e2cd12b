/*
 * Ends a parking ticket. The numeric ticket id is always sent under TICKET_ID as text, and a
 * finish time is sent only when one was given.
 */
package parking;

import request.ApiRequest;

public class FinishParking extends ApiRequest {
    private final Long ticketId;
    private final String finishTime;

    public FinishParking(Long ticketId, String finishTime) {
        this.ticketId = ticketId;
        this.finishTime = finishTime;
    }

    @Override
    protected String getName() {
        return "FinishParking";
    }

    @Override
    protected void fillParams() {
        params.put("TICKET_ID", ticketId + "");
        // With a null finishTime the FINISH_TIME key is left out instead of being sent empty.
        if(finishTime!=null){
            params.put("FINISH_TIME", finishTime + "");
        }

    }
}
