/*
 * Saves and loads the single PublicTransportHistoryAccessor in the fixed cache file
 * pthistids.cache; no key is involved, so each save writes to that same file.
 */
package storage;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

public abstract class HistoryAccessorStorage extends CacheBase {
    public static PublicTransportHistoryAccessor loadHistoryAccessor(Context context)
            throws FileNotFoundException, FatalException, SerializationException {
        return (PublicTransportHistoryAccessor) CacheBase.readCache(context,"pthistids.cache");
    }

    public static boolean saveHistoryAccessor(Context context,PublicTransportHistoryAccessor accessor)
            throws FatalException {
        CacheBase.writeCache(context,"pthistids.cache",accessor);
        // Returns true whenever writeCache returns normally; a failed write surfaces as
        // FatalException, never as false.
        return true;
    }
}
