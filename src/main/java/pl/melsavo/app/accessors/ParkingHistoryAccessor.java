/*
 * Maintains a shared list of parking ticket ids and uses it to save, delete and read tickets
 * through ParkingTicketHistoryCache, with the list persisted by ParkingHistoryIdsCache.
 * getInstance restores the saved accessor or starts empty on any failure. It then merges in ids
 * parsed from histpt file names and sorts the whole list in descending order. add inserts at the
 * front, retries the ticket write, then updates TicketCaches and saves the list. getSortedTickets
 * reads the tickets back and sorts and caches them only when some are missing or none exist.
 */
package pl.melsavo.app.accessors;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import app.persistence.TicketCaches;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.utils.SingleEntryList;

import app.cache2.ParkingHistoryIdsCache;
import app.cache2.ParkingTicketHistoryCache;

public class ParkingHistoryAccessor implements Serializable {
    /**
     * The same list object lives as long as the accessor, and loadIds sorts it in place.
     */
    private final SingleEntryList<Long> mTicketsIds;
    private static ParkingHistoryAccessor instance;

    /**
     * Created on first use. Every recovery path saves the rebuilt accessor at once, so a later
     * start can load it.
     */
    public static ParkingHistoryAccessor getInstance(Context context) {
        if (instance == null) {
            try {
                instance = ParkingHistoryIdsCache.loadHistoryAccessor(context);
                instance.loadIds(context);
            } catch(FatalException e) {
                instance = new ParkingHistoryAccessor();
                instance.loadIds(context);
                saveAccessor(context, instance);
            } catch (FileNotFoundException e) {
                instance = new ParkingHistoryAccessor();
                instance.loadIds(context);
                saveAccessor(context, instance);
            } catch (SerializationException e) {
                instance = new ParkingHistoryAccessor();
                instance.loadIds(context);
                saveAccessor(context, instance);
            }
        }
        return instance;
    }

    public ParkingHistoryAccessor() {
        mTicketsIds = new SingleEntryList<>();
    }

    private List getTicketIds() {
        return mTicketsIds;
    }

    /**
     * A name counts only if it contains histpt and not histptt, because histptt names also contain
     * histpt.
     */
    private boolean isTicketFile(String name) {
        return name.contains("histpt") && !name.contains("histptt") && !name.contains("histpttg");
    }

    private void loadIds(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if(files == null) {
            return;
        }
        NumberFormat nf = NumberFormat.getInstance();
        for(File file : files) {
            if(isTicketFile(file.getName())) {
                try {
                    // parse reads the leading number left after removing histpt, such as 8 from
                    // histpt8.
                    long ticketId = (Long) nf.parse(file.getName().replace("histpt", ""));
                    mTicketsIds.add(ticketId);
                } catch(ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sorting after the merge puts saved and file-derived ids together in descending order, so
        // 3, 10, 7 becomes 10, 7, 3.
        Collections.sort(mTicketsIds, Collections.reverseOrder());
    }

    private boolean save(Context context) {
        try {
            return ParkingHistoryIdsCache.saveHistoryAccessor(context, this);
        } catch (FatalException e) {
            return false;
        }
    }

    private static boolean saveAccessor(Context context, ParkingHistoryAccessor historyAccessor) {
        try {
            return ParkingHistoryIdsCache.saveHistoryAccessor(context, historyAccessor);
        } catch(FatalException e) {
            return false;
        }
    }

    /**
     * Returns false only on FatalException, which drives the retry loop in add.
     */
    private boolean saveTicket(Context context, ParkingTicket ticket) {
        try {
            ParkingTicketHistoryCache.saveTicket(context, ""+ticket.getId(), ticket);
        } catch(FatalException e) {
            return false;
        }
        return true;
    }

    public void add(Context context, ParkingTicket ticket) {
        // The new id goes to the front before any write attempt, so it stays listed even if every
        // attempt fails.
        getTicketIds().add(0, ticket.getId());
        // Retry saving the ticket up to 10 times, 200 ms apart.
        int i = 0;
        // If all ten attempts fail, the calling thread has slept ten times for 200 ms, about 2
        // seconds in all, and the caches are still updated afterwards. An interrupt ends only the
        // current sleep.
        while(10 > i) {
            if(saveTicket(context, ticket)) {
                break;
            } else {
                try {
                    Thread.sleep(200);
                } catch(InterruptedException e) {

                }
            }
            i++;
        }
        TicketCaches.addTicket(context, ticket);
        TicketCaches.refreshParkingTicketsAsync(context);
        save(context);
    }

    /**
     * This only acts when the id is listed. The ticket file is deleted and the accessor is
     * written back.
     */
    public void remove(Context context, ParkingTicket ticket) {
        if(getTicketIds().contains(ticket.getId())) {
            getTicketIds().remove(ticket.getId());
            ParkingTicketHistoryCache.deleteTicket(context, ""+ticket.getId());
            save(context);
        }
    }

    /**
     * Missing or unreadable tickets are left out, so the result can be shorter than the id list.
     */
    public SingleEntryList getTickets(Context context) {
        SingleEntryList tickets = new SingleEntryList();
        for(Long id : (List<Long>) getTicketIds()) {
            ParkingTicket t = loadTicket(context, id);
            if(t != null) {
                tickets.add(t);
            }
        }
        return tickets;
    }

    /**
     * The key is the id as text, as saveTicket writes it. Each of the three load failures returns
     * null.
     */
    public ParkingTicket loadTicket(Context context, long ticketId) {
        ParkingTicket ticket = null;
        try {
            ticket = ParkingTicketHistoryCache.loadTicket(context, ""+ticketId);
        } catch(FileNotFoundException e) {
            return null;
        } catch(SerializationException e) {
            return null;
        } catch(FatalException e) {
            return null;
        }
        return ticket;
    }

    /**
     * When every id loads and the list is not empty, it comes back in id-list order, without
     * re-sorting and without touching TicketCaches.
     */
    public List getSortedTickets(Context context) {
        // For example, 5 ids with 4 loadable tickets trigger a second load, a descending sort by
        // id and a write to TicketCaches. With no ids, the empty list also takes this path.
        SingleEntryList tickets = getTickets(context);
        if(tickets.size() != getTicketIds().size()) {
            tickets = null;
        }
        if(tickets == null || tickets.size() == 0) {
            tickets = getTickets(context);

            Collections.sort(tickets,
                    (lhs, rhs) -> {
                if(lhs instanceof ParkingTicket && rhs instanceof ParkingTicket) {
                    Long i1 = ((ParkingTicket)lhs).getId();
                    Long i2 = ((ParkingTicket)rhs).getId();
                    return i2.compareTo(i1);
                } else {
                    return 0;
                }
            }
            );
            TicketCaches.saveParkingTickets(context, tickets);
            TicketCaches.loadParkingTickets(context);
        }

        return tickets;
    }
}
