/*
 * Sends a FetchTicket call for a single ticket id.
 */
package requests;

import request.ApiRequest;

/**
 * Fetches the current state of one ticket.
 */
public class TicketIdRequest extends ApiRequest {
    Long ticketId;

    public TicketIdRequest(Long ticketId) {
        this.ticketId = ticketId;
    }

    @Override
    protected String getName() {
        return "FetchTicket";
    }

    @Override
    protected void fillParams() {
        // The Long id is written as decimal text, and a null id becomes the text "null".
        params.put("TICKET_ID", "" + ticketId);
    }
}
