/*
 * Tracks the ids of stored Galnotec charge raports in one shared accessor. Each raport is saved
 * and loaded through GalnotecRaportStore, and the id list is persisted through
 * GalnotecHistoryStore. getInstance restores the saved accessor or, on any load failure, starts
 * empty and saves itself; either way it then adds ids parsed from histem file names. add records
 * the id before the raport write, then updates TicketCaches and saves the accessor.
 * getSortedRaports reads raports straight from their files and sorts and caches them only when
 * some are missing or none exist.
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
import pl.melsavo.app.model.pojo.galnotec.GalnotecChargeRaport;
import pl.melsavo.app.utils.SingleEntryList;

import emobilitystorage.GalnotecHistoryStore;
import emobilitystorage.GalnotecRaportStore;

public class GalnotecHistoryAccessor implements Serializable {
    /**
     * Raport ids, newest first when added through add. The same list drives getRaports and the
     * size check in getSortedRaports.
     */
    private SingleEntryList<Long> mTicketsIds;
    private static GalnotecHistoryAccessor instance;

    /**
     * Returns the static instance after the first call. Each of the three failure cases rebuilds
     * the list from file names and saves it immediately, so a valid accessor exists on disk.
     */
    public static GalnotecHistoryAccessor getInstance(Context context) {
        if (instance == null) {
            try {
                instance = GalnotecHistoryStore.load(context);
                instance.loadTicketIds(context);
            } catch(FatalException e) {
                instance = new GalnotecHistoryAccessor();
                instance.loadTicketIds(context);
                saveAccessor(context, instance);
            } catch (FileNotFoundException e) {
                instance = new GalnotecHistoryAccessor();
                instance.loadTicketIds(context);
                saveAccessor(context, instance);
            } catch (SerializationException e) {
                instance = new GalnotecHistoryAccessor();
                instance.loadTicketIds(context);
                saveAccessor(context, instance);
            }
        }
        return instance;
    }

    /**
     * Writes the given accessor and turns a FatalException into false.
     */
    public static boolean saveAccessor(Context context, GalnotecHistoryAccessor HistoryAccessor) {
        try {
            return GalnotecHistoryStore.save(context, HistoryAccessor);
        } catch (FatalException e) {
            return false;
        }
    }

    /**
     * Performs the same store write as saveAccessor, for this instance. add ignores its result.
     */
    private boolean save(Context context) {
        try {
            return GalnotecHistoryStore.save(context, this);
        } catch (FatalException e) {
            return false;
        }
    }

    /**
     * The raport file is keyed by its id as text. A store failure is swallowed, so add still
     * records the id.
     */
    private void saveRaport(Context context, GalnotecChargeRaport ticket) {
        try {
            GalnotecRaportStore.save(context, "" + ticket.getId(), ticket);
        } catch (FatalException e) {
        }
    }

    /**
     * The id goes in before saveRaport, so a failed raport write still leaves the id listed.
     * getRaports then skips that id as unreadable.
     */
    public void add(Context context, GalnotecChargeRaport ticket) {

        getTicketIds().add(0, ticket.getId());
        saveRaport(context, ticket);
        TicketCaches.addTicket(context, ticket);
        TicketCaches.refreshGalnotecTickets(context);
        save(context);
    }

    /**
     * Ids whose raport fails to load are left out, so the result can be shorter than the id list.
     */
    public SingleEntryList getRaports(Context context) {
        SingleEntryList tickets = new SingleEntryList();
        for (Long id : (List<Long>) getTicketIds()) {
            GalnotecChargeRaport ticket = loadRaport(context, id);
            if (ticket != null) {
                tickets.add(ticket);
            }
        }
        return tickets;
    }

    /**
     * Keyed by the id as text, matching saveRaport. Every load failure returns null.
     */
    public GalnotecChargeRaport loadRaport(Context context, long ticketID) {

        try {
            GalnotecChargeRaport ticket = GalnotecRaportStore.load(context, "" + ticketID);
            return ticket;
        } catch (FileNotFoundException e) {

        } catch (SerializationException e) {

        } catch (FatalException e) {

        }
        return null;

    }

    public GalnotecHistoryAccessor() {
        mTicketsIds = new SingleEntryList<Long>();
    }

    public List getTicketIds() {
        return mTicketsIds;
    }

    /**
     * When every listed id loads and at least one exists, the list comes back in id-list order and
     * TicketCaches is not touched. Otherwise the raports are loaded again, sorted by id descending
     * and saved to TicketCaches. For example, 4 ids with 3 loadable raports take this path.
     */
    public List getSortedRaports(Context context) {
        SingleEntryList raports = getRaports(context);
        if (raports.size() != getTicketIds().size()) {
            raports = null;
        }
        if (raports == null || raports.size() == 0) {
            // With no ids, both loads give an empty list, which is still sorted and written to the
            // cache.
            raports = getRaports(context);
            Collections.sort(raports, (lhs, rhs) -> {
                if (lhs instanceof GalnotecChargeRaport && rhs instanceof GalnotecChargeRaport) {
                    Long i1 = ((GalnotecChargeRaport) lhs).getId();
                    Long i2 = ((GalnotecChargeRaport) rhs).getId();
                    return i2.compareTo(i1);
                }
                return 0;
            });
            TicketCaches.saveGalnotecTickets(context, raports);
            TicketCaches.loadGalnotecTickets(context);
        }
        return raports;
    }

    // Collects raport ids from the names of the stored raport files.
    public void loadTicketIds(Context context) {
        File dir = context.getFilesDir();
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().contains("histem")) {
                try {
                    // NumberFormat.parse reads the leading number left after removing histem, such
                    // as 12 from histem12. A name without one throws ParseException, which is
                    // printed, and the file is skipped. Ids are appended after any already loaded.
                    long ticketId = NumberFormat.getInstance().parse(file.getName().replace("histem", "")).longValue();
                    mTicketsIds.add(ticketId);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
