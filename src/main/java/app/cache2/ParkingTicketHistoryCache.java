/*
 * Saves, loads and deletes past parking tickets through the CacheBase helpers, each under
 * histpt<key>.cache; key "5" gives histpt5.cache.
 */
package app.cache2;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;

public abstract class ParkingTicketHistoryCache extends CacheBase {

    public static void deleteTicket(Context context, String obj) {
        deleteCache(context, "histpt" + obj + ".cache");
    }

    public static ParkingTicket loadTicket(Context context, String obj)
            throws FileNotFoundException, FatalException, SerializationException {
        // The cast fails with ClassCastException if the file holds a different type, for example
        // an object written under a colliding key.
        return (ParkingTicket) readCache(context, "histpt" + obj + ".cache");
    }

    public static void saveTicket(Context context, String obj, ParkingTicket parkingTicket)
            throws FatalException {
        writeCache(context, "histpt" + obj + ".cache", parkingTicket);
    }
}
