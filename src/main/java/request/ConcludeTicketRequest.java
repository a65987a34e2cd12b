/*
 * Concludes one ticket or several. The single-id constructors send TICKET_ID and ORDER_ID; the
 * array constructors send numbered pairs instead.
 */
package request;

public class ConcludeTicketRequest extends ApiRequest {
    /**
     * When non-null, this selects the numbered form in fillParams, and ticketId stays 0 and
     * unused.
     */
    long[] ticketIds = null;
    long ticketId;
    String orderId;

    public ConcludeTicketRequest(long ticketId, String orderId){
        this.ticketId = ticketId;
        this.orderId = orderId;
    }

    @Override
    protected String getName() {
        return "ConcludeTicket";
    }

    @Override
    protected void fillParams() {
        // For ids {5, 9} this puts TICKET_ID_0=5, ORDER_ID_0, TICKET_ID_1=9 and ORDER_ID_1, with
        // every ORDER_ID_n holding the same orderId. An empty array puts nothing.
        if(ticketIds != null){
            for (int i = 0; i < ticketIds.length; i++) {
                params.put("TICKET_ID_" + i, "" + ticketIds[i]);
                params.put("ORDER_ID_" + i, "" + this.orderId);
            }
        } else {
            // The constructors without an orderId leave it null, so concatenation sends the text
            // null.
            params.put("TICKET_ID", "" + ticketId);
            params.put("ORDER_ID", "" + this.orderId);
        }
    }

    public ConcludeTicketRequest(long[] ticketIds, String orderId) {
        this.ticketIds = ticketIds;
        this.orderId = orderId;
    }

    public ConcludeTicketRequest(long ticketId) {
        this.ticketId = ticketId;
    }

    public ConcludeTicketRequest(long[] ticketIds) {
        this.ticketIds = ticketIds;
    }
}
