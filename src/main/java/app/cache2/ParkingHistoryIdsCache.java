/*
 * Persists a single ParkingHistoryAccessor through the CacheBase helpers under the fixed name
 * parhistids.cache, so every save and load targets the same one entry.
 */
package app.cache2;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.accessors.ParkingHistoryAccessor;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

public abstract class ParkingHistoryIdsCache extends CacheBase {

    public static ParkingHistoryAccessor loadHistoryAccessor(Context context)
            throws FileNotFoundException, FatalException, SerializationException {
        return (ParkingHistoryAccessor) readCache(context, "parhistids.cache");
    }

    public static boolean saveHistoryAccessor(Context context, ParkingHistoryAccessor parkingHistoryAccessor)
            throws FatalException {
        writeCache(context, "parhistids.cache", parkingHistoryAccessor);
        // Always true once writeCache returns; this method has no path that returns false.
        return true;
    }
}
