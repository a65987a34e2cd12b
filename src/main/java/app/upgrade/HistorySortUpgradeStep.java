/*
 * Re-sorts three stored ticket histories (public transport, LDT and parking) by descending id and
 * writes each back through TicketCaches, loading it again right after saving. Tickets and
 * containers are merged into one SingleEntryList, and a container is ordered by the id of its
 * first ticket. The step runs only when the old version is below 24 and shows no progress message.
 */
package app.upgrade;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.persistence.TicketCaches;

import pl.melsavo.app.accessors.LDTHistoryAccessor;
import pl.melsavo.app.accessors.ParkingHistoryAccessor;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.utils.SingleEntryList;

public class HistorySortUpgradeStep implements UpgradeRunner.UpgradeStep {
    /**
     * Merges LDT tickets and containers into one list so both kinds are ordered together.
     */
    private void sortLdtHistory(Context context) {
        LDTHistoryAccessor instance = LDTHistoryAccessor.getInstance(context);
        List tickets2 = instance.getTickets(context);
        List containers = instance.getContainers(context);
        SingleEntryList singleEntryList = new SingleEntryList();
        singleEntryList.addAll(tickets2);
        singleEntryList.addAll(containers);
        Collections.sort(singleEntryList, new Comparator() {
            @Override
            public int compare(Object obj, Object obj2) {
                // Compares obj2 against obj, so larger ids come first: ids 5 and 9 sort as 9, 5.
                // Other types compare as equal. A container must hold at least one ticket, or
                // indexing its first one throws.
                return ((obj2 instanceof LDTTicket) && (obj instanceof LDTTicket)) ? ((LDTTicket) obj2).getId().compareTo(((LDTTicket) obj).getId()) : ((obj2 instanceof LDTTicket) && (obj instanceof LDTTicketContainer)) ? ((LDTTicket) obj2).getId().compareTo(((LDTTicketContainer) obj).getTickets()[0].getId()) : ((obj2 instanceof LDTTicketContainer) && (obj instanceof LDTTicket)) ? ((LDTTicketContainer) obj2).getTickets()[0].getId().compareTo(((LDTTicket) obj).getId()) : ((obj2 instanceof LDTTicketContainer) && (obj instanceof LDTTicketContainer)) ? ((LDTTicketContainer) obj2).getTickets()[0].getId().compareTo(((LDTTicketContainer) obj).getTickets()[0].getId()) : 0;
            }
        });
        TicketCaches.saveLdtTickets(context, singleEntryList);
        TicketCaches.loadLdtTickets(context);
    }

    private void sortParkingHistory(Context context) {
        ParkingHistoryAccessor instance = ParkingHistoryAccessor.getInstance(context);
        // A null accessor skips the parking history.
        if (instance != null) {
            SingleEntryList tickets = instance.getTickets(context);
            Collections.sort(tickets, new Comparator() {
                @Override
                public int compare(Object obj, Object obj2) {
                    // Comparing obj2's boxed id with obj's gives descending order; entries that
                    // are not ParkingTicket compare as equal.
                    return ((obj instanceof ParkingTicket) && (obj2 instanceof ParkingTicket)) ? Long.valueOf(((ParkingTicket) obj2).getId()).compareTo(((ParkingTicket) obj).getId()) : 0;
                }
            });
            TicketCaches.saveParkingTickets(context, tickets);
            TicketCaches.loadParkingTickets(context);
        }
    }

    private void sortPublicTransportHistory(Context context) {
        PublicTransportHistoryAccessor instance = PublicTransportHistoryAccessor.getInstance(context);
        SingleEntryList singleEntryList = new SingleEntryList();
        List loadTickets = instance.loadTickets(context);
        List loadContainers = instance.loadContainers(context);
        singleEntryList.addAll(loadTickets);
        singleEntryList.addAll(loadContainers);
        Collections.sort(singleEntryList, new Comparator() {
            @Override
            public int compare(Object obj, Object obj2) {
                // Same descending rule, using a container's first transport ticket: a container
                // whose first ticket id is 7 sorts before a ticket with id 3.
                return ((obj2 instanceof TransportTicket) && (obj instanceof TransportTicket)) ? ((TransportTicket) obj2).getId().compareTo(((TransportTicket) obj).getId()) : ((obj2 instanceof TransportTicket) && (obj instanceof TicketContainer)) ? ((TransportTicket) obj2).getId().compareTo(((TicketContainer) obj).getTransportTickets()[0].getId()) : ((obj2 instanceof TicketContainer) && (obj instanceof TransportTicket)) ? ((TicketContainer) obj2).getTransportTickets()[0].getId().compareTo(((TransportTicket) obj).getId()) : ((obj2 instanceof TicketContainer) && (obj instanceof TicketContainer)) ? ((TicketContainer) obj2).getTransportTickets()[0].getId().compareTo(((TicketContainer) obj).getTransportTickets()[0].getId()) : 0;
            }
        });
        TicketCaches.savePublicTransportTickets(context, singleEntryList);
        TicketCaches.loadPublicTransportTickets(context);
    }

    public boolean isApplicable(int i, int i2) {
        return i < 24;
    }

    /**
     * Histories are handled in this order; nothing is caught, so an exception in one sort stops
     * the ones after it.
     */
    public void run(Context context, ProgressDialog progressDialog) {
        sortPublicTransportHistory(context);
        sortLdtHistory(context);
        sortParkingHistory(context);
    }
}
