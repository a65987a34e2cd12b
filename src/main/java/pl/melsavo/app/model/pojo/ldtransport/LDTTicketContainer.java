/*
 * Holds an array of LDTTicket objects, set by a constructor, by the setter or by addTicket.
 */
package pl.melsavo.app.model.pojo.ldtransport;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class LDTTicketContainer extends OK implements Serializable {
    
    private LDTTicket[] tickets;

    public LDTTicketContainer() {
    }

    /**
     * Replaces any existing array with a new one-element array holding only this ticket, so
     * calling it twice keeps just the second ticket.
     */
    public void addTicket(LDTTicket ticket) {
        tickets = new LDTTicket[1];
        tickets[0] = ticket;
    }

    public LDTTicket[] getTickets() {
        return tickets;
    }

    public void setTickets(LDTTicket[] tickets) {
        this.tickets = tickets;
    }

    public LDTTicketContainer(LDTTicket[] tickets) {
        this.tickets = tickets;
    }
}
