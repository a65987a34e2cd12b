/*
 * Persists favorite public transport tickets through CacheBase, one file per caller key, named
 * "tft", then the key, then ".cache". Save, load and delete must be given the same key to reach
 * the same file.
 */
package storage;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;

public abstract class FavoriteTicketStorage extends CacheBase {
    public static void deleteFavoriteTicket(Context context, String key) {
        CacheBase.deleteCache(context,"tft" + key + ".cache");
    }

    public static FavoritePublicTransportTicket loadFavoriteTicket(Context context, String key)
            throws FileNotFoundException, FatalException, SerializationException {
        // The stored object is cast on load, so a file holding another type fails with
        // ClassCastException.
        return (FavoritePublicTransportTicket) CacheBase.readCache(context,"tft" + key + ".cache");
    }

    public static void saveFavoriteTicket(Context context, String key, FavoritePublicTransportTicket ticket)
            throws FatalException {
        CacheBase.writeCache(context,"tft" + key + ".cache",ticket);
    }
}
