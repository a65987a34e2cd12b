/*
 * Caches public transport tickets through CacheBase. Single TransportTicket objects and
 * TicketContainer groups are keyed by a caller-supplied string, and extended and timeout tickets
 * are kept as two lists under fixed file names. Each save has a matching load that uses the
 * identical file name, and the keyed entries also have delete methods.
 */
package storage;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.List;

import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;

public abstract class TransportTicketStorage extends CacheBase {


    public static void deleteTicket(Context context, String key) {
        // Single tickets use the histptt prefix and containers use histpttg, so a ticket and a
        // container with the same key are stored in separate files.
        CacheBase.deleteCache(context,"histptt" + key + ".cache");
    }

    public static void deleteTicketContainer(Context context, String key) {
        CacheBase.deleteCache(context,"histpttg" + key + ".cache");
    }

    public static TransportTicket loadTicket(Context context, String key)
            throws FileNotFoundException, FatalException, SerializationException {
        return (TransportTicket) CacheBase.readCache(context,"histptt" + key + ".cache");
    }

    public static TicketContainer loadTicketContainer(Context context, String key)
            throws FileNotFoundException, FatalException, SerializationException {
        return (TicketContainer) CacheBase.readCache(context,"histpttg" + key + ".cache");
    }

    public static List loadExtendedTickets(Context context)
            throws FileNotFoundException, FatalException, SerializationException {
        // Comes back as a raw List; its elements are whatever saveExtendedTickets stored, and a
        // wrong stored type fails at the cast or at later use.
        return (List) CacheBase.readCache(context,"pt_extended.cache");
    }

    public static List loadTimeoutTickets(Context context)
            throws FileNotFoundException, FatalException, SerializationException {
        return (List) CacheBase.readCache(context,"pt_timeout.cache");
    }

    public static void saveTicket(Context context, String key, TransportTicket ticket)
            throws FatalException {
        CacheBase.writeCache(context,"histptt" + key + ".cache",ticket);
    }

    public static void saveTicketContainer(Context context, String key, TicketContainer container)
            throws FatalException {
        CacheBase.writeCache(context,"histpttg" + key + ".cache",container);
    }

    /**
     * Both list files have fixed names, so each holds one list for the whole app, and a save
     * writes that same file again.
     */
    public static void saveExtendedTickets(Context context, List tickets) throws FatalException {
        CacheBase.writeCache(context,"pt_extended.cache",tickets);
    }

    public static void saveTimeoutTickets(Context context, List tickets) throws FatalException {
        CacheBase.writeCache(context,"pt_timeout.cache",tickets);
    }
}
