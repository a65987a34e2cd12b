package emobilitystorage;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.accessors.GalnotecHistoryAccessor;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

/**
 * The charging history ids share one file. Its name must not contain "histem", the report marker.
 */
public abstract class GalnotecHistoryStore extends CacheBase {
    public static GalnotecHistoryAccessor load(Context context) throws FileNotFoundException, FatalException, SerializationException {
        return (GalnotecHistoryAccessor) readCache(context, "emhistids.cache");
    }

    /**
     * Always returns true; a failed write surfaces as FatalException.
     */
    public static boolean save(Context context, GalnotecHistoryAccessor accessor) throws FatalException {
        writeCache(context, "emhistids.cache", accessor);
        return true;
    }
}
