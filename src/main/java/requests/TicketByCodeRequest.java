package requests;

import request.ApiRequest;

/**
 * Validates one ticket, or a comma-separated list of tickets, with the code scanned in the
 * vehicle.
 */
public class TicketByCodeRequest extends ApiRequest {
    String ticketIds;
    String code;

    public TicketByCodeRequest(long ticketId, String code) {
        this("" + ticketId, code);
    }

    public TicketByCodeRequest(String ticketIds, String code) {
        this.ticketIds = ticketIds;
        this.code = code;
    }

    @Override
    protected String getName() {
        return "ValidateTicketByCode";
    }

    @Override
    protected void fillParams() {
        params.put("TICKET_ID", ticketIds);
        params.put("CODE", code);
    }
}
