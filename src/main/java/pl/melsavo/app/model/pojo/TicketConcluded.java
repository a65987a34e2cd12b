/*
 * Response extending OK carrying one ticket id, set by the one-argument constructor or left at 0
 * by the empty one.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class TicketConcluded extends OK implements Serializable {

    long ticketId;

    public TicketConcluded(long ticketId) {
        this.ticketId = ticketId;
    }

    public TicketConcluded() {
    }

}
