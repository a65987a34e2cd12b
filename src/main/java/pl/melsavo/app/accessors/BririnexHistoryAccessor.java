/*
 * Keeps one process-wide list of stored Bririnex ticket ids and uses it to write, delete and read
 * ticket files through BririnexTicketStore, keeping TicketCaches in step. getInstance must be
 * called first. It restores the saved accessor from BririnexHistoryStore, or starts with an empty
 * one, and in both cases adds the ids found in file names. Each change to the id list is followed
 * by writing the accessor back, so the saved list and the ticket files stay aligned.
 * getSortedTickets prefers the cached ticket list and rebuilds it from the files when the counts
 * disagree.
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
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.utils.SingleEntryList;

import kurtaxestorage.BririnexHistoryStore;
import kurtaxestorage.BririnexTicketStore;

/**
 * Holds the ids of stored Bririnex tickets in one shared instance, built from the saved accessor
 * plus files whose name contains "khtd".
 */
public class BririnexHistoryAccessor implements Serializable {
    /**
     * Ids in display order. add puts new ids at index 0, so the latest added ticket comes first.
     */
    private SingleEntryList<Long> mTicketsIds;

    private static BririnexHistoryAccessor instance;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards. A
     * missing, unreadable or failing saved accessor all lead to the same recovery: a fresh
     * accessor filled from file names and saved at once, so a later start can load it.
     */
    public static BririnexHistoryAccessor getInstance(Context context) {
        if (instance == null) {
            try {
                instance = BririnexHistoryStore.load(context);
                instance.loadTicketIds(context);
            } catch (FatalException e) {
                instance = new BririnexHistoryAccessor();
                instance.loadTicketIds(context);
                saveAccessor(context, instance);
            } catch (FileNotFoundException e) {
                instance = new BririnexHistoryAccessor();
                instance.loadTicketIds(context);
                saveAccessor(context, instance);
            } catch (SerializationException e) {
                instance = new BririnexHistoryAccessor();
                instance.loadTicketIds(context);
                saveAccessor(context, instance);
            }
        }
        return instance;
    }

    /**
     * Returns the store's result, or false when the store throws FatalException. The callers in
     * this class ignore the result.
     */
    public static boolean saveAccessor(Context context, BririnexHistoryAccessor historyAccessor) {
        try {
            return BririnexHistoryStore.save(context, historyAccessor);
        } catch (FatalException e) {
            return false;
        }
    }

    public BririnexHistoryAccessor() {
        mTicketsIds = new SingleEntryList<Long>();
    }

    public List getTicketIds() {
        return mTicketsIds;
    }

    /**
     * Stores a bought ticket: its file first, then its id at the front of the list (newest
     * first), the ticket caches and the accessor. If the ticket write fails, nothing else is stored.
     */
    public void add(Context context, BririnexTicket ticket) {
        try {
            BririnexTicketStore.saveTicket(context, "" + ticket.getId(), ticket);
        } catch (FatalException e) {
            return;
        }
        getTicketIds().add(0, ticket.getId());
        TicketCaches.addTicket(context, ticket);
        saveAccessor(context, this);
    }

    /**
     * This only acts when the id is listed. The ticket file is deleted and the accessor is
     * written back.
     */
    public void remove(Context context, BririnexTicket ticket) {
        if (getTicketIds().contains(ticket.getId())) {
            getTicketIds().remove(ticket.getId());
            BririnexTicketStore.deleteTicket(context, "" + ticket.getId());
            saveAccessor(context, this);
        }
    }

    /**
     * Loads each listed id in list order and drops ids whose file is missing or unreadable, so the
     * result can be shorter than the id list.
     */
    public SingleEntryList getTickets(Context context) {
        SingleEntryList tickets = new SingleEntryList();
        for (Long id : (List<Long>) getTicketIds()) {
            BririnexTicket ticket = loadTicket(context, id);
            if (ticket != null) {
                tickets.add(ticket);
            }
        }
        return tickets;
    }

    /**
     * The store key is the id as decimal text, the same key add writes. Any of the three load
     * failures yields null instead of an exception.
     */
    public BririnexTicket loadTicket(Context context, long ticketID) {

        try {
            BririnexTicket ticket = BririnexTicketStore.loadTicket(context, "" + ticketID);
            return ticket;
        } catch (FileNotFoundException e) {

        } catch (SerializationException e) {

        } catch (FatalException e) {

        }
        return null;

    }

    /**
     * The cached list is used only when its size equals the id count. For example, 3 ids and 2
     * cached tickets force a rebuild from the ticket files. The rebuilt list is written to
     * TicketCaches, and that freshly built list is returned, not the reloaded cache.
     */
    public List getSortedTickets(Context context) {
        SingleEntryList tickets = TicketCaches.getBririnexTickets(context);
        if (tickets.size() != getTicketIds().size()) {
            tickets = null;
        }
        if (tickets == null || tickets.size() == 0) {
            tickets = getTickets(context);
            // Sorts by id descending, so tickets with ids 5, 9, 7 come back as 9, 7, 5. Pairs that
            // are not both BririnexTicket compare as equal.
            Collections.sort(tickets, (lhs, rhs) -> {
                if (lhs instanceof BririnexTicket && rhs instanceof BririnexTicket) {
                    Long i1 = ((BririnexTicket) lhs).getId();
                    Long i2 = ((BririnexTicket) rhs).getId();
                    return i2.compareTo(i1);
                }
                return 0;
            });
            TicketCaches.saveBririnexTickets(context, tickets);
            TicketCaches.loadBririnexTickets(context);
        }
        return tickets;
    }

    /**
     * Appends ids to whatever the list already holds, so a loaded accessor keeps its ids and the
     * file-derived ids follow them. A null from listFiles leaves the list unchanged.
     */
    public void loadTicketIds(Context context) {
        File dir = context.getFilesDir();
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            // Only names containing khtd count, and names that also contain histptt are skipped.
            if (fileName.contains("khtd")
                    && !fileName.contains("histptt")
                    && !fileName.contains("histpttg")) {
                try {
                    // NumberFormat.parse reads a leading number from the remaining text, so khtd42
                    // gives 42. Text with no leading number throws ParseException, which is
                    // printed, and the file is skipped.
                    long ticketId = NumberFormat.getInstance().parse(
                            file.getName().replace("khtd", ""))
                            .longValue();
                    mTicketsIds.add(ticketId);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
