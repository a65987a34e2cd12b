package requests;

import request.ApiRequest;

/**
 * Moves the unused time of a previous ticket onto a newly bought one.
 */
public class TicketWithProviderRequest extends ApiRequest {
    int previousTicketId;
    Long ticketId;

    public TicketWithProviderRequest(int previousTicketId, Long ticketId) {
        this.previousTicketId = previousTicketId;
        this.ticketId = ticketId;
    }

    @Override
    protected String getName() {
        return "ExtendTicket";
    }

    @Override
    protected void fillParams() {
        params.put("PREVIOUS_TICKET_ID", "" + previousTicketId);
        params.put("TICKET_ID", "" + ticketId);
    }
}
