/*
 * Keeps a shared history of LDT purchases in two id lists, one for single tickets and one for
 * multi-ticket containers. Each entry is stored through TicketCache, and the lists themselves are
 * saved through HistoryIdsCache. A container is identified everywhere by the id of its first
 * ticket, so it must hold at least one ticket, or getTickets()[0] throws
 * ArrayIndexOutOfBoundsException. add routes a purchase by ticket count. Both add paths update
 * TicketCaches, register the purchase with ActiveTicketsAccessor and save the lists.
 * getSortedTickets merges both kinds into one newest-first list, and unpackContainer turns a
 * stored container into single tickets.
 */
package pl.melsavo.app.accessors;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.persistence.TicketCaches;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.utils.SingleEntryList;

import app.cache.HistoryIdsCache;
import app.cache.TicketCache;

public class LDTHistoryAccessor implements Serializable {
    /**
     * Ids of single tickets, each also the key of its TicketCache ticket file.
     */
    private SingleEntryList<Long> mTicketsIds;
    /**
     * Container ids, each the id of the container's first ticket, which is also its TicketCache
     * group key.
     */
    private SingleEntryList<Long> mContainersIds;
    private static LDTHistoryAccessor instance;

    /**
     * Created once, on first use. If loading the saved lists fails in any of the three ways, an
     * empty accessor is filled from file names and saved at once. On success, file-derived ids are
     * added to the loaded lists.
     */
    public static LDTHistoryAccessor getInstance(Context context) {
        if (instance == null) {
            try {
                instance = HistoryIdsCache.loadHistoryIds(context);
                instance.loadIds(context);
            } catch (FatalException e) {
                instance = new LDTHistoryAccessor();
                instance.loadIds(context);
                saveAccessor(context, instance);
            } catch (FileNotFoundException e) {
                instance = new LDTHistoryAccessor();
                instance.loadIds(context);
                saveAccessor(context, instance);
            } catch (SerializationException e) {
                instance = new LDTHistoryAccessor();
                instance.loadIds(context);
                saveAccessor(context, instance);
            }
        }
        return instance;
    }

    /**
     * Performs the same write as saveAccessor. Failures show only as false, which callers here
     * ignore.
     */
    private boolean save(Context context) {
        try {
            return HistoryIdsCache.saveHistoryIds(context, this);
        } catch (FatalException e) {
            return false;
        }
    }

    public static boolean saveAccessor(Context context, LDTHistoryAccessor historyAccessor) {
        try {
            return HistoryIdsCache.saveHistoryIds(context, historyAccessor);
        } catch(FatalException e) {
            return false;
        }
    }

    /**
     * A FatalException is swallowed, so addContainer still records the id even when the group file
     * was not written.
     */
    private void saveContainer(Context context, LDTTicketContainer container) {
        try {
            TicketCache.saveTicketGroup(context, ""+container.getTickets()[0].getId(), container);
        } catch(FatalException e) {

        }
    }

    /**
     * Failures are swallowed, so addTicket and unpackContainer keep the id listed even when the
     * file was not written.
     */
    private void saveTicket(Context context, LDTTicket ticket) {
        try {
            TicketCache.saveTicket(context, ""+ticket.getId(), ticket);
        } catch(FatalException e) {

        }
    }

    /**
     * A container with exactly one ticket is stored as a plain ticket, so only containers with two
     * or more tickets reach the container list. An empty container goes to addContainer and fails
     * there on getTickets()[0].
     */
    public void add(Context context, LDTTicketContainer ticketContainer) {
        LDTTicket[] lDTTickets = ticketContainer.getTickets();
        if(lDTTickets.length == 1) {
            addTicket(context, lDTTickets[0]);
        } else {
            addContainer(context, ticketContainer);
        }
    }

    /**
     * The id goes in at index 0 before the file write. The cache refresh runs asynchronously, and
     * the list is saved last.
     */
    public void addTicket(Context context, LDTTicket ldtTicket) {
        getTicketIds().add(0, ldtTicket.getId());
        saveTicket(context, ldtTicket);
        TicketCaches.addTicket(context, ldtTicket);
        TicketCaches.refreshLdtTicketsAsync(context);
        // If getInstance returns null, the active-ticket step is skipped.
        ActiveTicketsAccessor activeAccessor = ActiveTicketsAccessor.getInstance(context);
        if(activeAccessor != null) {
            activeAccessor.addActiveTicket(context, ldtTicket);
        }

        save(context);
    }

    public void addContainer(Context context, LDTTicketContainer ticketContainer) {
        // Keyed by the first ticket's id, the same key that saveContainer and removeContainer use.
        getContainerIds().add(0, ticketContainer.getTickets()[0].getId());
        saveContainer(context, ticketContainer);
        TicketCaches.addTicket(context, ticketContainer);
        TicketCaches.refreshLdtTicketsAsync(context);
        ActiveTicketsAccessor activeAccessor = ActiveTicketsAccessor.getInstance(context);
        if(activeAccessor != null) {
            activeAccessor.addActiveTicket(context, ticketContainer);
        }

        save(context);
    }

    public void removeTicket(Context context, LDTTicket ldtTicket) {
        if (getTicketIds().contains(ldtTicket.getId())) {
            getTicketIds().remove(ldtTicket.getId());
            TicketCache.deleteTicket(context, ""+ ldtTicket.getId());
            save(context);
        }
    }

    /**
     * Matches by the first ticket's id only, so the passed container just needs the same first
     * ticket as the stored one.
     */
    public void removeContainer(Context context, LDTTicketContainer ldtTicketContainer) {
        if (getContainerIds().contains(ldtTicketContainer.getTickets()[0].getId())) {
            getContainerIds().remove(ldtTicketContainer.getTickets()[0].getId());
            TicketCache.deleteTicketGroup(context, ""+ ldtTicketContainer.getTickets()[0].getId());
            save(context);
        }
    }

    public LDTHistoryAccessor() {
        mTicketsIds = new SingleEntryList<Long>();
        mContainersIds = new SingleEntryList<Long>();
    }

    public SingleEntryList getContainerIds() {
        return mContainersIds;
    }

    /**
     * Ids whose file is missing or unreadable are skipped, so the result may be shorter than the
     * id list.
     */
    public List getTickets(Context context) {
        List ret = new ArrayList<LDTTicket>();
        for(Long id : (List<Long>) getTicketIds()) {
            LDTTicket ticket = loadTicket(context, id);
            if(ticket != null) {
                ret.add(ticket);
            }
        }
        return ret;
    }

    public List getContainers(Context context) {
        List ret = new ArrayList<LDTTicketContainer>();
        for(Long id : (List<Long>) getContainerIds()) {
            LDTTicketContainer container = loadContainer(context, id);
            if(container != null) {
                ret.add(container);
            }
        }
        return ret;
    }

    /**
     * Keyed by the first-ticket id as text. Any load failure returns null rather than throwing.
     */
    public LDTTicketContainer loadContainer(Context context, long containerId) {

        try {
            LDTTicketContainer container = TicketCache.loadTicketGroup(context, ""+containerId);
            return container;
        } catch(FileNotFoundException e) {

        } catch(SerializationException e) {

        } catch(FatalException e) {

        }
        return null;
    }

    /**
     * Any of the three load failures returns null, which getTickets filters out.
     */
    public LDTTicket loadTicket(Context context, long ticketId) {

        try {
            LDTTicket ticket = TicketCache.loadTicket(context, ""+ticketId);
            return ticket;
        } catch(FileNotFoundException e) {

        } catch(SerializationException e) {

        } catch(FatalException e) {

        }
        return null;
    }

    public SingleEntryList getTicketIds() {
        return mTicketsIds;
    }

    /**
     * The cached list is accepted only when its size equals tickets plus containers. For example,
     * 3 ticket ids and 2 container ids need a cache of exactly 5 entries. Otherwise both kinds are
     * reloaded from their files, combined, sorted, written to TicketCaches and returned.
     */
    public List getSortedTickets(Context context) {
        SingleEntryList tickets = TicketCaches.getLdtTickets(context);
        if(tickets.size() != (getContainerIds().size() + getTicketIds().size())) {
            tickets = null;
        }
        if(tickets == null || tickets.size() == 0) {
            tickets = new SingleEntryList();
            List ldttickets = getTickets(context);
            List containers = getContainers(context);
            // Tickets and containers share one list of mixed types, which is why the comparator
            // checks each pairing.
            tickets.addAll(ldttickets);
            tickets.addAll(containers);

            // Newest first; a container is ordered by the id of its first ticket.
            Collections.sort(tickets,
                    (lhs, rhs) -> {
            if(rhs instanceof LDTTicket && lhs instanceof LDTTicket) {
                return ((LDTTicket)rhs).getId().compareTo(((LDTTicket) lhs).getId());
            } else if(rhs instanceof LDTTicket && lhs instanceof LDTTicketContainer) {
                return ((LDTTicket)rhs).getId().compareTo(((LDTTicketContainer) lhs).getTickets()[0].getId());
            } else if(rhs instanceof LDTTicketContainer && lhs instanceof LDTTicket) {
                return ((LDTTicketContainer)rhs).getTickets()[0].getId().compareTo(((LDTTicket) lhs).getId());
            } else if(rhs instanceof LDTTicketContainer && lhs instanceof LDTTicketContainer) {
                return ((LDTTicketContainer)rhs).getTickets()[0].getId().compareTo(((LDTTicketContainer) lhs).getTickets()[0].getId());
            } else {
                return 0;
            }
        }
            );
            TicketCaches.saveLdtTickets(context, tickets);
            TicketCaches.loadLdtTickets(context);
        }

        return tickets;
    }

    /**
     * The histldttg test keeps container names out of the ticket branch, because every histldttg
     * name also contains histldtt. For example, histldtt5 yields ticket 5 and histldttg17 yields
     * container 17. Ids are appended to any already loaded, and names that do not parse are
     * printed and skipped.
     */
    public void loadIds(Context context) {
        File dir = context.getFilesDir();
        File[] files = dir.listFiles();
        if(files == null) {
            return;
        }
        for(File file : files) {
            String fileName = file.getName();
            if (fileName.contains("histldtt") && !fileName.contains("histldttg")) {
                try {
                    long ticketId = NumberFormat.getInstance().parse(file.getName().replace("histldtt", "")).longValue();
                    mTicketsIds.add(ticketId);
                } catch(ParseException e) {
                    e.printStackTrace();
                }
            }  else if (fileName.contains("histldttg")) {
                try {
                    long ticketId = NumberFormat.getInstance().parse(file.getName().replace("histldttg", "")).longValue();
                    mContainersIds.add(ticketId);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves each ticket of the container to the single-ticket list. Only the first ticket's id
     * matches the container key, so that removal clears the container entry. The stored container
     * file is deleted.
     */
    public void unpackContainer(Context context, LDTTicketContainer container) {
        for(LDTTicket ticket : container.getTickets()) {
            // Skips ids already listed, so a ticket is not added twice.
            if (!getTicketIds().contains(ticket.getId())) {
                getTicketIds().add(0, ticket.getId());
            }
            getContainerIds().remove(ticket.getId());
            TicketCaches.addTicket(context, ticket);
            saveTicket(context, ticket);
        }

        // The group file is deleted once, after the loop. The asynchronous refresh and the save
        // also run once for the whole container.
        TicketCache.deleteTicketGroup(context, ""+container.getTickets()[0].getId());
        TicketCaches.refreshLdtTicketsAsync(context);
        save(context);
    }
}
