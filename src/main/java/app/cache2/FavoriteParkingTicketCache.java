/*
 * Saves, loads and deletes favorite parking tickets through the CacheBase file helpers, each under
 * the name pft<key>.cache, so all three calls must use the same key to reach one entry.
 */
package app.cache2;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket;

public abstract class FavoriteParkingTicketCache extends CacheBase {

    public static void deleteFavoriteTicket(Context context, String str) {
        deleteCache(context, "pft" + str + ".cache");
    }

    public static FavoriteParkingTicket loadFavoriteTicket(Context context, String str)
            throws FileNotFoundException, FatalException, SerializationException {
        // The cast throws ClassCastException if the file under this name holds some other object
        // type.
        return (FavoriteParkingTicket) readCache(context, "pft" + str + ".cache");
    }

    public static void saveFavoriteTicket(Context context, String str, FavoriteParkingTicket favoriteParkingTicket)
            throws FatalException {
        writeCache(context, "pft" + str + ".cache", favoriteParkingTicket);
    }
}
