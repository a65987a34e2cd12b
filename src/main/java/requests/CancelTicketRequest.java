/*
 * Sends a CancelTicket call carrying a single ticket id.
 */
package requests;

import request.ApiRequest;

/**
 * Returns (cancels and refunds) an unused ticket.
 */
public class CancelTicketRequest extends ApiRequest {
    Long ticketId;

    public CancelTicketRequest(Long ticketId) {
        this.ticketId = ticketId;
    }

    @Override
    protected String getName() {
        return "CancelTicket";
    }

    @Override
    protected void fillParams() {
        // The Long id is concatenated into text, so a null id would be sent as "null".
        params.put("TICKET_ID", "" + ticketId);
    }
}
