/*
 * Caches favorite tickets one file per id, named "ldtft" + id + ".cache", through CacheBase's
 * read, write and delete helpers. Saving runs only asynchronously and reports through the
 * callback, deleting has blocking and async forms, and loading blocks and casts the stored object.
 */
package app.cache;

import android.content.Context;

import java.io.FileNotFoundException;

import app.callback.ValueCompletionCallback;
import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.ldtransport.FavoriteLDTTicket;

public abstract class FavoriteTicketCache extends CacheBase {
  public static void deleteFavoriteTicket(Context context, String id) {
    deleteCache(context, "ldtft" + id + ".cache");
  }

  public static void deleteFavoriteTicketAsync(Context context, String id, final ValueCompletionCallback callback) {
    deleteCacheAsync(context, "ldtft" + id + ".cache", callback);
  }

  public static FavoriteLDTTicket loadFavoriteTicket(Context context, String id) throws FileNotFoundException, FatalException, SerializationException {
    // Read failures come out as the declared checked exceptions, and a file holding another type
    // fails the cast with ClassCastException.
    return (FavoriteLDTTicket) readCache(context, "ldtft" + id + ".cache");
  }

  /**
   * Saves a favorite ticket.
   *
   * @param context  Context.
   * @param id       Ticket identifier.
   * @param ticket   Ticket to save.
   * @param callback Callback for caching result.
   */
  public static void saveFavoriteTicket(Context context, String id, final FavoriteLDTTicket ticket, final ValueCompletionCallback callback) {
    writeCacheAsync(context, "ldtft" + id + ".cache", ticket, callback);
  }
}
