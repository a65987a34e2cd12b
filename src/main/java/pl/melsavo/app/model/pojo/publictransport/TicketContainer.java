/*
 * Serializable result object extending OK that carries a tariff provider id and an array of
 * TransportTicket objects. It is built from one ticket, from an array, or step by step through
 * addTicket.
 */
package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;
import java.util.Arrays;

import pl.melsavo.app.model.pojo.TransportTicket;
import pl.galtaza.operation.model.OK;

public class TicketContainer extends OK implements Serializable {
    private int ticketTariffProviderId;
    private TransportTicket[] transportTickets;

    public TicketContainer() {

    }

    /**
     * Grows the array by exactly one slot per call, copying the old contents, so adding n tickets
     * makes n copies. Starting from null, the first call creates an array of length one.
     */
    public void addTicket(TransportTicket transportTicket) {
        int count = transportTickets == null ? 0 : transportTickets.length;
        transportTickets = transportTickets == null ? new TransportTicket[1] : Arrays.copyOf(transportTickets, count + 1);
        transportTickets[count] = transportTicket;
    }

    /**
     * Reads the id of the first ticket only; it fails if the array is null or empty.
     */
    public long getTicketId() {
        return getTransportTickets()[0].getId();
    }

    public int getTicketTariffProviderId() {
        return ticketTariffProviderId;
    }

    public TransportTicket[] getTransportTickets() {
        return transportTickets;
    }

    public void setTicketTariffProviderId(int ticketTariffProviderId) {
        this.ticketTariffProviderId = ticketTariffProviderId;
    }

    public void setTransportTickets(TransportTicket[] transportTickets) {
        this.transportTickets = transportTickets;
    }

    public TicketContainer(TransportTicket transportTicket) {
        this.transportTickets = new TransportTicket[]{transportTicket};
    }

    public TicketContainer(TransportTicket[] transportTickets) {
        this.transportTickets = transportTickets;
    }
}
