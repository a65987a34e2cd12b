package kurtaxestorage;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.accessors.BririnexHistoryAccessor;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

/**
 * The Bririnex history ids share one file. Its name must not contain "khtd", the ticket marker.
 */
public abstract class BririnexHistoryStore extends CacheBase {
    public static BririnexHistoryAccessor load(Context context) throws FileNotFoundException, FatalException, SerializationException {
        return (BririnexHistoryAccessor) readCache(context, "brhistids.cache");
    }

    /**
     * Always returns true; a failed write surfaces as FatalException.
     */
    public static boolean save(Context context, BririnexHistoryAccessor accessor) throws FatalException {
        writeCache(context, "brhistids.cache", accessor);
        return true;
    }
}
