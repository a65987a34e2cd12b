/*
 * Keeps a LinkedList free of repeated entries. Plain adds skip elements already present by equals,
 * indexed adds move an existing equal element to the new index, and addUnique also removes tickets
 * that share an id with the new one before inserting it. A container counts as the id of its first
 * ticket, so a ticket and a container holding that ticket displace each other.
 */
package pl.melsavo.app.utils;

import java.util.Collection;
import java.util.LinkedList;

import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;

public class SingleEntryList<E> extends LinkedList<E> {

    // Inserts the element after removing entries that refer to the same ticket id
    @SuppressWarnings({"SuspiciousMethodCalls", "unchecked", "unused"})
    public void addUnique(int index, Object o) {
        if (o instanceof ParkingTicket) {
            // Setting i1 to -1 restarts the scan at 0 after each removal, because later elements
            // shift left; every matching entry is removed.
            for (int i1 = 0; i1 < size(); i1++) {
                if (get(i1) instanceof ParkingTicket && ((ParkingTicket) get(i1)).getId() == ((ParkingTicket) o).getId()) {
                    remove(i1);
                    i1 = -1;
                }
            }
            // This goes through the overridden add(int, Object), so index applies to the list
            // after removals and must not exceed its new size.
            add(index, o);
            return;
        }
        if (o instanceof LDTTicket) {
            for (int i1 = 0; i1 < size(); i1++) {
                if (get(i1) instanceof LDTTicket) {
                    if (((LDTTicket) get(i1)).getId().longValue() == ((LDTTicket) o).getId().longValue()) {
                        remove(i1);
                        i1 = -1;
                    }
                } else if (get(i1) instanceof LDTTicketContainer) {
                    // A stored container matches only by the id of its first ticket, which needs a
                    // non-empty tickets array.
                    if (((LDTTicketContainer) get(i1)).getTickets()[0].getId().longValue() == ((LDTTicket) o).getId().longValue()) {
                        remove(i1);
                        i1 = -1;
                    }
                }
            }
            add(index, o);
            return;
        }
        if (o instanceof LDTTicketContainer) {
            // The new container's id also comes from its first ticket, unboxed here for the
            // comparisons below.
            final long id = ((LDTTicketContainer) o).getTickets()[0].getId();
            for (int i1 = 0; i1 < size(); i1++) {
                if (get(i1) instanceof LDTTicket) {
                    if (((LDTTicket) get(i1)).getId() == id) {
                        remove(i1);
                        i1 = -1;
                    }
                } else if (get(i1) instanceof LDTTicketContainer) {
                    if (((LDTTicketContainer) get(i1)).getTickets()[0].getId() == id) {
                        remove(i1);
                        i1 = -1;
                    }
                }
            }
            add(index, o);
            return;
        }
        if (o instanceof TransportTicket) {
            for (int i1 = 0; i1 < size(); i1++) {
                if (get(i1) instanceof TransportTicket) {
                    if (((TransportTicket) get(i1)).getId().longValue() == ((TransportTicket) o).getId().longValue()) {
                        remove(i1);
                        i1 = -1;
                    }
                } else if (get(i1) instanceof TicketContainer) {
                    TransportTicket[] transportTickets = ((TicketContainer) get(i1)).getTransportTickets();
                    // Empty transport containers are skipped instead of being indexed.
                    if (transportTickets.length > 0 && transportTickets[0].getId().longValue() == ((TransportTicket) o).getId().longValue()) {
                        remove(i1);
                        i1 = -1;
                    }
                }
            }
            add(index, o);
            return;
        }
        if (o instanceof TicketContainer) {
            // o must hold at least one transport ticket.
            final long id = ((TicketContainer) o).getTransportTickets()[0].getId();
            for (int i1 = 0; i1 < size(); i1++) {
                if (get(i1) instanceof TransportTicket) {
                    if (((TransportTicket) get(i1)).getId() == id) {
                        remove(i1);
                        i1 = -1;
                    }
                } else if (get(i1) instanceof TicketContainer) {
                    TransportTicket[] transportTickets = ((TicketContainer) get(i1)).getTransportTickets();
                    if (transportTickets.length > 0 && transportTickets[0].getId() == id) {
                        remove(i1);
                        i1 = -1;
                    }
                }
            }
            add(index, o);
            return;
        }

        // Other types get only the equals-based dedupe of add(int, Object).
        add(index, o);
    }

    @Override
    public boolean add(Object o) {
        // Rejects by equals: an element equal to one already present is not added, and false is
        // returned.
        if (!contains(o)) return super.add((E) o);
        else return false;
    }

    @Override
    public boolean addAll(Collection c) {
        // Copying c leaves the caller's collection unchanged, and add still filters duplicates
        // within c itself; for list [a] and c = [a, b, b] the result is [a, b] and true.
        Collection toAdd = new LinkedList(c);
        toAdd.removeAll(this);
        boolean changed = false;
        for (Object e : toAdd) changed |= add(e);
        return changed;
    }

    @Override
    @SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
    public void add(int index, Object o) {
        // remove(o) drops the first equal element before insertion, so index counts positions in
        // the shortened list; for [a, b, c], add(0, c) gives [c, a, b].
        if (contains(o)) {
            remove(o);
            super.add(index, (E) o);
        } else {
            super.add(index, (E) o);
        }
    }

    @Override
    public boolean addAll(int index, Collection c) {
        // Elements already in the list are dropped from a copy of c, and the rest go in as one
        // block at index through LinkedList's addAll, without the per-element checks of add.
        Collection toAdd = new LinkedList(c);
        toAdd.removeAll(this);
        return super.addAll(index, toAdd);
    }

}
