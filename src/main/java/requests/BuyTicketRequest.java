package requests;

import request.ApiRequest;

/**
 * Activates a bought ticket on the given line (also the second line of a dual ticket).
 */
public class BuyTicketRequest extends ApiRequest {
    int ticketId;
    String lineNumber;

    public BuyTicketRequest(int ticketId, String lineNumber) {
        this.ticketId = ticketId;
        this.lineNumber = lineNumber;
    }

    @Override
    protected String getName() {
        return "ActivateTicket";
    }

    @Override
    protected void fillParams() {
        params.put("TICKET_ID", "" + ticketId);
        params.put("LINE_NUMBER", lineNumber);
    }
}
