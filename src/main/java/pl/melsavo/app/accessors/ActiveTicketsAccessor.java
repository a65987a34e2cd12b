/*
 * Keeps the ids of the user's active tickets, newest first, plus the id of one active parking
 * ticket, while the ticket objects live in ActCache under "ACTIVE_TICKETS"+id and "PARKING"+id
 * keys. One shared instance is restored from ActiveTicketsCache or rebuilt from file names in the
 * app's files directory, and changing methods write the whole object back through persist. Several
 * of them also refresh the expandable menu.
 */
package pl.melsavo.app.accessors;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

import app.cache2.ActCache;
import app.persistence.ActiveTicketsCache;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import menu.ExpandableMenuAdapter;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.fragments.public_transport.TransportTicketUtils;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.utils.SingleEntryList;

public class ActiveTicketsAccessor implements Serializable {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ActiveTicketsAccessor instance;

    /**
     * -1 means no active parking ticket; each reset writes -1 back.
     */
    private long mActiveParkingTicketId = -1;

    /**
     * Ticket ids in display order; new ids are inserted at index 0, so the most recent ticket
     * comes first.
     */
    private SingleEntryList<Long> mActiveTickets = new SingleEntryList<>();

    /**
     * Tries the cached copy first and still scans the files directory, adding the ids found there;
     * if the cache cannot be read, a fresh instance is built from the files alone and saved at
     * once so the next start can load it.
     */
    public static ActiveTicketsAccessor getInstance(Context context) {
        if (instance == null) {
            try {
                instance = ActiveTicketsCache.loadActiveTickets(context);
                instance.loadFromFiles(context);
                return instance;
            } catch (FatalException | FileNotFoundException | SerializationException ex) {
                instance = new ActiveTicketsAccessor();
                instance.loadFromFiles(context);
                saveAccessor(context, instance);
                return instance;
            }
        }

        return instance;
    }

    /**
     * Writes this whole object through ActiveTicketsCache; a FatalException becomes false.
     */
    private boolean persist(Context context) {
        try {
            return ActiveTicketsCache.saveActiveTickets(context, this);
        } catch (FatalException e) {
            return false;
        }
    }

    /**
     * Static counterpart of persist, used while the instance is still being built in getInstance.
     */
    private static boolean saveAccessor(Context context, ActiveTicketsAccessor accessor) {
        try {
            return ActiveTicketsCache.saveActiveTickets(context, accessor);
        } catch (FatalException e) {
            return false;
        }
    }

    /**
     * Deletes both cache entries for the parking id and drops it from the id list, then resets the
     * id to -1 and saves even when no parking ticket was set.
     */
    public void clearActiveParkingTicket(Context context) {
        long activeParkingId = getActiveParkingTicketId();
        if (activeParkingId != -1L) {
            ActCache.deleteAct(context, "PARKING"+activeParkingId);
            String key = "ACTIVE_TICKETS"+activeParkingId;
            mActiveTickets.remove(Long.valueOf(activeParkingId));
            ActCache.deleteAct(context, key);
        }
        mActiveParkingTicketId = -1;
        persist(context);
        ExpandableMenuAdapter.refreshAdapter();
    }

    /**
     * Adds each active ticket of both containers, LDT tickets first; then, if a parking ticket is
     * set, reloads it from the cache and inserts its id at the front again, keeping it ahead of
     * the new transport tickets. Errors in that step are only printed; the state is saved at the
     * end either way.
     */
    public void addActiveTickets(Context context, TicketContainer tickets, LDTTicketContainer ticketContainer) {
        if (ticketContainer != null && ticketContainer.getTickets().length > 0) {
            for (TransportTicket transportTicket : ticketContainer.getTickets()) {
                if (transportTicket.isActive()) {
                    addActiveTicket(context, transportTicket);
                }
            }
        }
        if (tickets != null && tickets.getTransportTickets().length > 0) {
            for (TransportTicket transportTicket : tickets.getTransportTickets()) {
                if (transportTicket.isActive()) {
                    addActiveTicket(context, transportTicket);
                }
            }
        }
        if (getActiveParkingTicketId() != -1L) {
            try {
                ParkingTicket parkingTicket = getActiveParkingTicket(context);
                if (parkingTicket != null) {
                    mActiveParkingTicketId = parkingTicket.getId();
                    String key = "PARKING" + parkingTicket.getId();
                    mActiveTickets.add(0, Long.valueOf(parkingTicket.getId()));
                    ActCache.saveAct(context, key, parkingTicket);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        persist(context);
    }

    /**
     * Loads the ticket stored under "PARKING"+id; when no id is set or the load fails, the id is
     * reset to -1 and saved, so a broken entry is not retried. Returns null in those cases and for
     * a null context.
     */
    public ParkingTicket getActiveParkingTicket(Context context) {
        if (context == null)
            return null;

        long activeParkingId = getActiveParkingTicketId();
        if (activeParkingId != -1L) {
            try {
                return (ParkingTicket) ActCache.loadAct(context, "PARKING" + activeParkingId);

            } catch (FileNotFoundException | SerializationException | FatalException e) {
                mActiveParkingTicketId = -1L;
                persist(context);
            }
        } else {
            mActiveParkingTicketId = -1L;
            persist(context);
        }

        return null;
    }

    public long getActiveParkingTicketId() {
        return mActiveParkingTicketId;
    }

    /**
     * Reads the display limit from encrypted preferences, default 3, where a stored 9 means no
     * limit. Each id whose entry fails to load raises the limit by one so a later id takes its
     * slot: with limit 3 and ids a, b, c, d where b fails, a, c and d are loaded. The loaded
     * tickets then pass through filterPendingTickets and the filtered list replaces the contents.
     */
    public SingleEntryList getActiveTickets(Context context) {
        EncryptedPreferenceStore store = new EncryptedPreferenceStore(context);
        int displayCount = store.getInt(PreferenceStore.activeTicketDisplayCountKey, 3);
        if (displayCount == 9) displayCount = Integer.MAX_VALUE;
        SingleEntryList tickets = new SingleEntryList<>();
        for (int i = 0; i < mActiveTickets.size(); i++) {
            if (i < displayCount) {
                String key = "ACTIVE_TICKETS" + mActiveTickets.get(i);
                try {
                    Object ticket = ActCache.loadAct(context, key);
                    if (ticket != null) {
                        tickets.add(ticket);
                    }
                } catch (FatalException | FileNotFoundException | SerializationException e) {
                    displayCount++;
                }
            }
        }

        List obiekty = TransportTicketUtils.filterPendingTickets(tickets);
        tickets.clear();
        tickets.addAll(obiekty);
        return tickets;
    }

    /**
     * Recovers ids from file names: names containing "ACTIVE_TICKETS" are stripped of that text
     * and "actt" and added to the id list, and names containing "PARKING" set the parking id, the
     * last such file winning. NumberFormat uses the default locale and parses from the start, so
     * "ACTIVE_TICKETS42actt" gives 42; a name not starting with a number after stripping is
     * skipped with a printed stack trace.
     */
    public void loadFromFiles(Context context) {
        File dir = context.getFilesDir();
        File[] subFiles = dir.listFiles();
        if (subFiles != null) {
            for (File file : subFiles) {
                String name = file.getName();
                if (name.contains("ACTIVE_TICKETS")) {
                    try {
                        String numberOnly = file.getName().replace("ACTIVE_TICKETS", "").replace("actt", "");
                        Long id = NumberFormat.getInstance().parse(numberOnly).longValue();
                        mActiveTickets.add(id);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (name.contains("PARKING")) {
                    try {
                        String numberOnly = file.getName().replace("PARKING", "").replace("actt", "");
                        mActiveParkingTicketId = NumberFormat.getInstance().parse(numberOnly).longValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Drops the ticket's id from the list and deletes its cache entry, using the same key and id
     * rules as addActiveTicket, where a container is identified by its first ticket. For a parking
     * ticket both the "ACTIVE_TICKETS" and "PARKING" entries go and the parking id is reset.
     */
    public void removeActiveTicket(Context context, Object ticket) {
        String key = "";
        if (ticket instanceof ParkingTicket) {
            ParkingTicket parkingTicket = (ParkingTicket) ticket;
            key = "PARKING" + parkingTicket.getId();
            mActiveTickets.remove(Long.valueOf(parkingTicket.getId()));
            ActCache.deleteAct(context, "ACTIVE_TICKETS" + parkingTicket.getId());
            mActiveParkingTicketId = -1L;
        } else if (ticket instanceof LDTTicket) {
            TransportTicket transportTicket = (LDTTicket) ticket;
            key = "ACTIVE_TICKETS" + transportTicket.getId();
            mActiveTickets.remove(transportTicket.getId());
        } else if (ticket instanceof LDTTicketContainer) {
            LDTTicketContainer transportContainer = (LDTTicketContainer) ticket;
            TransportTicket transportTicket = transportContainer.getTickets()[0];
            key = "ACTIVE_TICKETS" + transportTicket.getId();
            mActiveTickets.remove(transportTicket.getId());
        } else if (ticket instanceof TransportTicket) {
            TransportTicket transportTicket = (TransportTicket) ticket;
            key = "ACTIVE_TICKETS" + transportTicket.getId();
            mActiveTickets.remove(transportTicket.getId());
        } else if (ticket instanceof TicketContainer) {
            TicketContainer transportContainer = (TicketContainer) ticket;
            TransportTicket transportTicket = transportContainer.getTransportTickets()[0];
            key = "ACTIVE_TICKETS" + transportTicket.getId();
            mActiveTickets.remove(transportTicket.getId());
        } else if (ticket instanceof BririnexTicket) {
            BririnexTicket bririnexTicket = (BririnexTicket) ticket;
            key = "ACTIVE_TICKETS" + bririnexTicket.getId();
            mActiveTickets.remove(bririnexTicket.getId());
        }
        ActCache.deleteAct(context, key);

        persist(context);
        ExpandableMenuAdapter.refreshAdapter();
    }

    /**
     * Deletes the cache entry of each listed id, empties the list and resets the parking id.
     */
    public void clearActiveTickets(Context context) {
        for (long key : mActiveTickets) {
            ActCache.deleteAct(context, "ACTIVE_TICKETS"+key);
        }
        mActiveTickets.clear();
        mActiveParkingTicketId = -1;
        persist(context);
    }

    /**
     * Keeps only the list entry equal to the active parking id and deletes the cache entries of
     * all others.
     */
    public void clearOtherActiveTickets(Context context) {
        long activeId = getActiveParkingTicketId();
        boolean keep = false;
        for(long key : mActiveTickets) {
            if (key != activeId) {
                ActCache.deleteAct(context, "ACTIVE_TICKETS"+key);
            } else {
                keep = true;
            }
        }
        mActiveTickets.clear();
        if (keep) {
            mActiveTickets.add(Long.valueOf(activeId));
        }
        persist(context);
    }

    /**
     * Stores the ticket in the cache under "ACTIVE_TICKETS"+id and puts the id at the front of the
     * list; a container uses its first ticket's id. A FatalException from the cache skips saving
     * the accessor and the menu refresh.
     */
    public void addActiveTicket(Context context, Object ticket) {
        try {
            String key = "";

            if (ticket instanceof ParkingTicket) {
                ParkingTicket parkingTicket = (ParkingTicket) ticket;
                mActiveParkingTicketId = parkingTicket.getId();
                key = "PARKING" + ((ParkingTicket) ticket).getId();
                ActCache.saveAct(context, key, ticket);
                // The key is switched so the save below stores the same parking ticket a second
                // time under the general ticket key.
                key = "ACTIVE_TICKETS" + parkingTicket.getId();
                mActiveTickets.add(0, Long.valueOf(parkingTicket.getId()));
            } else if (ticket instanceof LDTTicket) {
                TransportTicket transportTicket = (LDTTicket) ticket;
                key = "ACTIVE_TICKETS" + transportTicket.getId();
                mActiveTickets.add(0, transportTicket.getId());
            } else if (ticket instanceof LDTTicketContainer) {
                LDTTicketContainer transportContainer = (LDTTicketContainer) ticket;
                TransportTicket transportTicket = transportContainer.getTickets()[0];
                key = "ACTIVE_TICKETS" + transportTicket.getId();
                mActiveTickets.add(0, transportTicket.getId());
            } else if (ticket instanceof TransportTicket) {
                TransportTicket transportTicket = (TransportTicket) ticket;
                key = "ACTIVE_TICKETS" + transportTicket.getId();
                mActiveTickets.add(0, transportTicket.getId());
            } else if (ticket instanceof TicketContainer) {
                TicketContainer transportContainer = (TicketContainer) ticket;
                TransportTicket transportTicket = transportContainer.getTransportTickets()[0];
                key = "ACTIVE_TICKETS" + transportTicket.getId();
                mActiveTickets.add(0, transportTicket.getId());
            } else if (ticket instanceof BririnexTicket) {
                BririnexTicket bririnexTicket = (BririnexTicket) ticket;
                key = "ACTIVE_TICKETS" + bririnexTicket.getId();
                mActiveTickets.add(0, bririnexTicket.getId());
            }

            ActCache.saveAct(context, key, ticket);
            persist(context);
            ExpandableMenuAdapter.refreshAdapter();
        } catch (FatalException e) {

        }
    }
}
