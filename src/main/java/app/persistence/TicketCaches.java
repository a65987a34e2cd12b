/*
 * Keeps one in-memory SingleEntryList per ticket kind, each mirrored by its own encrypted cache
 * file. Load methods replace the static list with the file's contents, or with a new empty list on
 * any read failure. Save writes a given list, refresh writes the current list and reads it back,
 * and clear deletes the file and sets the list to null. addTicket picks a list by the ticket's
 * type, reloads it if it is null, and inserts the ticket at index 0. Only the VillaPro and
 * Parkfield branches write to file right away; the other branches change memory until a save or
 * refresh runs.
 */
package app.persistence;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.List;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldTicket;
import pl.melsavo.app.fragments.parking.villa_pro.VillaProTicket;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.galnotec.GalnotecChargeRaport;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.utils.SingleEntryList;

public abstract class TicketCaches extends CacheBase {
    /**
     * Most lists start empty rather than null, so an add works before any load. The VillaPro and
     * Parkfield lists start null, so their first add reloads the saved file before writing it.
     */
    private static SingleEntryList publicTransportTickets = new SingleEntryList();
    private static SingleEntryList parkingTickets = new SingleEntryList();
    private static SingleEntryList ldtTickets = new SingleEntryList();
    private static SingleEntryList bririnexTickets = new SingleEntryList();
    private static SingleEntryList galnotecTickets = new SingleEntryList();
    private static SingleEntryList parkfieldTickets = null;
    private static SingleEntryList villaProTickets = null;


    /**
     * Any read failure, including a file that does not exist yet, replaces the field with a new
     * empty list, so callers get a list rather than an exception.
     */
    public static SingleEntryList loadPublicTransportTickets(Context context) {
        try {
            publicTransportTickets = (SingleEntryList) readCache(context, "pthlf.cache");
        } catch (FileNotFoundException | FatalException | SerializationException e) {
            publicTransportTickets = new SingleEntryList();
        }
        return publicTransportTickets;
    }

    /**
     * Writes whatever List it is given, not necessarily the cached field. A FatalException is
     * swallowed, so the caller gets no sign that the write failed.
     */
    public static void savePublicTransportTickets(Context context, List ticketList) {
        try {
            writeCache(context, "pthlf.cache", ticketList);
        } catch (FatalException ignored) {
        }
    }

    /**
     * Writes the in-memory list and then replaces the field with what the file read returns. If
     * the write throws, the reload is skipped and the field keeps the object it held.
     */
    public static void refreshPublicTransportTickets(Context context) {
        try {
            TicketCaches.writeCache(context, "pthlf.cache", publicTransportTickets);
            publicTransportTickets = loadPublicTransportTickets(context);
        } catch (FatalException ignored) {
        }
    }

    /**
     * Follows the same load pattern as the public transport list. addTicket calls it to fill the
     * VillaPro list, which starts out null.
     */
    public static SingleEntryList loadVillaProTickets(Context context) {
        try {
            villaProTickets = (SingleEntryList) readCache(context, "vphlf.cache");
        } catch (FileNotFoundException | FatalException | SerializationException e) {
            villaProTickets = new SingleEntryList();
        }
        return villaProTickets;
    }

    /**
     * Catches every Exception, not only FatalException, and prints the stack trace instead of
     * dropping it.
     */
    public static void saveVillaProTickets(Context context, List ticketList) {
        try {
            writeCache(context, "vphlf.cache", ticketList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the file is deleted and the field set to null, the next addTicket reloads from a file
     * that no longer exists, so the list starts again empty.
     */
    public static void clearPublicTransportTickets(Context context) {
        deleteCache(context, "pthlf.cache");
        if (publicTransportTickets != null) {
            publicTransportTickets.clear();
            // The list is cleared before the field is set to null, so code still holding the old
            // list reference also sees it empty.
            publicTransportTickets = null;
        }
    }

    public static void clearVillaProTickets(Context context) {
        deleteCache(context, "vphlf.cache");
        if (villaProTickets != null) {
            villaProTickets.clear();
            villaProTickets = null;
        }
    }

    /**
     * Runs the write and reload on a new thread while holding the class lock. The static
     * synchronized addTicket takes that same lock, so an add cannot run between the write and the
     * reload.
     */
    public static void refreshParkingTicketsAsync(Context context) {
        new Thread(() -> {
            synchronized (TicketCaches.class) {
                try {
                    writeCache(context, "phlf.cache", parkingTickets);
                    parkingTickets = loadParkingTickets(context);
                } catch (FatalException ignored) {
                }
            }
        }).start();
    }

    /**
     * Called both directly and from the async refresh. Only the refresh call runs under the class
     * lock.
     */
    public static SingleEntryList loadParkingTickets(Context context) {
        try {
            parkingTickets = (SingleEntryList) readCache(context, "phlf.cache");
        } catch (FileNotFoundException | FatalException | SerializationException e) {
            parkingTickets = new SingleEntryList();
        }
        return parkingTickets;
    }

    public static void saveParkingTickets(Context context, List ticketList) {
        try {
            writeCache(context, "phlf.cache", ticketList);
        } catch (FatalException ignored) {
        }
    }

    public static void clearParkingTickets(Context context) {
        deleteCache(context, "phlf.cache");
        if (parkingTickets != null) {
            parkingTickets.clear();
            parkingTickets = null;
        }
    }

    /**
     * addTicket changes the LDT list in memory only. This method, or saveLdtTickets, is what puts
     * those additions into the file.
     */
    public static void refreshLdtTicketsAsync(Context context) {
        new Thread(() -> {
            synchronized (TicketCaches.class) {
                try {
                    writeCache(context, "ldthlfff.cache", ldtTickets);
                    ldtTickets = loadLdtTickets(context);
                } catch (FatalException ignored) {
                }
            }
        }).start();
    }

    public static SingleEntryList loadLdtTickets(Context context) {
        try {
            ldtTickets = (SingleEntryList) readCache(context, "ldthlfff.cache");
        } catch (FileNotFoundException | FatalException | SerializationException e) {
            ldtTickets = new SingleEntryList();
        }
        return ldtTickets;
    }

    public static void saveLdtTickets(Context context, List ticketList) {
        try {
            writeCache(context, "ldthlfff.cache", ticketList);
        } catch (FatalException ignored) {
        }
    }

    public static void clearLdtTickets(Context context) {
        deleteCache(context, "ldthlfff.cache");
        if (ldtTickets != null) {
            ldtTickets.clear();
            ldtTickets = null;
        }
    }

    public static SingleEntryList loadBririnexTickets(Context context) {
        try {
            bririnexTickets = (SingleEntryList) readCache(context, "kurtaxehlfff.cache");
        } catch (FileNotFoundException | FatalException | SerializationException e) {
            bririnexTickets = new SingleEntryList();
        }
        return bririnexTickets;
    }

    public static void saveBririnexTickets(Context context, List ticketList) {
        try {
            writeCache(context, "kurtaxehlfff.cache", ticketList);
        } catch (FatalException ignored) {
        }
    }

    public static void clearBririnexTickets(Context context) {
        deleteCache(context, "kurtaxehlfff.cache");
        if (bririnexTickets != null) {
            bririnexTickets.clear();
            bririnexTickets = null;
        }
    }

    public static SingleEntryList loadGalnotecTickets(Context context) {
        try {
            galnotecTickets = (SingleEntryList) readCache(context, "emobilityfff.cache");
        } catch (FileNotFoundException | FatalException | SerializationException e) {
            galnotecTickets = new SingleEntryList();
        }
        return galnotecTickets;
    }

    public static void saveGalnotecTickets(Context context, List ticketList) {
        try {
            writeCache(context, "emobilityfff.cache", ticketList);
        } catch (FatalException ignored) {
        }
    }

    /**
     * Runs on the calling thread without the class lock, unlike the parking and LDT refreshes.
     */
    public static void refreshGalnotecTickets(Context context) {
        try {
            writeCache(context, "emobilityfff.cache", galnotecTickets);
            galnotecTickets = loadGalnotecTickets(context);
        } catch (FatalException ignored) {
        }
    }

    /**
     * Handles only public transport tickets and containers; any other type is ignored. The list is
     * loaded if null, the ticket is removed, and then the list is written and read back.
     */
    public static void removeTicket(Context context, Object ticket) {
        if (ticket instanceof TransportTicket || ticket instanceof TicketContainer) {
            // The field is null after clearPublicTransportTickets, so without this reload the
            // remove call would throw a NullPointerException.
            if (publicTransportTickets == null) {
                publicTransportTickets = loadPublicTransportTickets(context);
            }
            publicTransportTickets.remove(ticket);
            refreshPublicTransportTickets(context);
        }
    }

    // New tickets go to the front of their list
    public static synchronized void addTicket(Context context, Object ticket) {
        // The type checks run in order and the first match wins. A ticket that is an instance of
        // several listed types goes to the earliest branch, and a ticket matching none is dropped
        // without error.
        if (ticket instanceof VillaProTicket) {
            if (villaProTickets == null) {
                villaProTickets = loadVillaProTickets(context);
            }
            // The VillaPro and Parkfield lists are written to file straight after the insert.
            villaProTickets.addUnique(0, ticket);
            saveVillaProTickets(context, villaProTickets);
        } else if(ticket instanceof ParkfieldTicket) {
            if (parkfieldTickets == null) {
                parkfieldTickets = loadParkfieldTickets(context);
            }
            parkfieldTickets.addUnique(0, ticket);
            saveParkfieldTickets(context, parkfieldTickets);
        } else if (ticket instanceof LDTTicket || ticket instanceof LDTTicketContainer) {
            if (ldtTickets == null) {
                ldtTickets = loadLdtTickets(context);
            }
            // Only the in-memory list changes here; refreshLdtTicketsAsync or saveLdtTickets must
            // run for the file to change.
            ldtTickets.addUnique(0, ticket);

        } else if (ticket instanceof TransportTicket || ticket instanceof TicketContainer) {
            if (publicTransportTickets == null) {
                publicTransportTickets = loadPublicTransportTickets(context);
            }
            // This list also stays in memory only until refreshPublicTransportTickets or
            // savePublicTransportTickets runs.
            publicTransportTickets.addUnique(0, ticket);

        } else if (ticket instanceof ParkingTicket) {
            if (parkingTickets == null) {
                parkingTickets = loadParkingTickets(context);
            }
            parkingTickets.addUnique(0, ticket);

        } else if (ticket instanceof BririnexTicket) {
            if (bririnexTickets == null) {
                bririnexTickets = loadBririnexTickets(context);
            }
            bririnexTickets.addUnique(0, ticket);

        } else if (ticket instanceof GalnotecChargeRaport) {
            if (galnotecTickets == null) {
                galnotecTickets = loadGalnotecTickets(context);
            }
            galnotecTickets.addUnique(0, ticket);
        }
    }

    /**
     * An empty list is treated like null and triggers a reload from file. For example, after
     * clearBririnexTickets the field is null and the file is gone, so the load fails and the call
     * returns a new empty list. A list holding entries is returned without reading the file.
     */
    public static SingleEntryList getBririnexTickets(Context context) {
        SingleEntryList tickets;
        if (bririnexTickets == null || bririnexTickets.size() <= 0) {
            tickets = loadBririnexTickets(context);
        } else {
            tickets = bririnexTickets;
        }
        return tickets;
    }

    public static SingleEntryList getLdtTickets(Context context) {
        SingleEntryList tickets;
        // Same rule as getBririnexTickets: an empty list is reloaded from file.
        if (ldtTickets == null || ldtTickets.size() <= 0) {
            tickets = loadLdtTickets(context);
        } else {
            tickets = ldtTickets;
        }
        return tickets;
    }

    /**
     * Parkfield has no refresh method; addTicket writes the list directly with
     * saveParkfieldTickets.
     */
    public static void clearParkfieldTickets(Context context) {
        deleteCache(context, "pfhlf.cache");
        if (parkfieldTickets != null) {
            parkfieldTickets.clear();
            parkfieldTickets = null;
        }
    }

    public static SingleEntryList loadParkfieldTickets(Context context) {
        try {
            parkfieldTickets = (SingleEntryList) readCache(context, "pfhlf.cache");
        } catch (FileNotFoundException | FatalException | SerializationException e) {
            parkfieldTickets = new SingleEntryList();
        }
        return parkfieldTickets;
    }

    public static void saveParkfieldTickets(Context context, List ticketList) {
        try {
            writeCache(context, "pfhlf.cache", ticketList);
        } catch (FatalException ignored) {
        }
    }
}
