/*
 * Persists one LDTHistoryAccessor under the fixed file name ldthistids.cache with CacheBase's
 * blocking read and write.
 */
package app.cache;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.accessors.LDTHistoryAccessor;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

public abstract class HistoryIdsCache extends CacheBase {
  public static LDTHistoryAccessor loadHistoryIds(Context context) throws FileNotFoundException, FatalException, SerializationException {
    return (LDTHistoryAccessor) readCache(context, "ldthistids.cache");
  }

  public static boolean saveHistoryIds(Context context, final LDTHistoryAccessor historyIds) throws FatalException {
    writeCache(context, "ldthistids.cache", historyIds);
    // The result is always true; a failed write throws FatalException instead of returning false.
    return true;
  }
}
