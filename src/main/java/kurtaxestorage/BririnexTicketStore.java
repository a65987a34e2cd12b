/*
 * Loads, saves and deletes one Bririnex ticket per id, each in its own cache file named from the
 * id.
 */
package kurtaxestorage;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;

/**
 * One file per Bririnex ticket, "khtd" + id; BririnexHistoryAccessor finds the ids by that marker.
 */
public abstract class BririnexTicketStore extends CacheBase {
    public static BririnexTicket loadTicket(Context context, String id) throws FileNotFoundException, FatalException, SerializationException {
        // Example: id "42" maps to "khtd42.cache". All three methods build the name the same way,
        // so they must stay in step.
        return (BririnexTicket) readCache(context, "khtd" + id + ".cache");
    }

    public static void saveTicket(Context context, String id, BririnexTicket ticket) throws FatalException {
        writeCache(context, "khtd" + id + ".cache", ticket);
    }

    public static void deleteTicket(Context context, String id) {
        // Unlike load and save, this method declares no checked exception.
        deleteCache(context, "khtd" + id + ".cache");
    }
}
