/*
 * Loads and stores the active tickets object in the encrypted file cache under one fixed name, and
 * passes read exceptions on to the caller.
 */
package app.persistence;

import android.content.Context;

import java.io.FileNotFoundException;

import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

public abstract class ActiveTicketsCache extends CacheBase {
    public static ActiveTicketsAccessor loadActiveTickets(Context context) throws FileNotFoundException, FatalException, SerializationException {
        return (ActiveTicketsAccessor) readCache(context, "active_tickets.cache");
    }

    /**
     * Returns true whenever writeCache returns normally; a failed write arrives as a
     * FatalException, never as false.
     */
    public static boolean saveActiveTickets(Context context, ActiveTicketsAccessor activeTicketsAccessor) throws FatalException {
        writeCache(context, "active_tickets.cache", activeTicketsAccessor);
        return true;
    }
}
