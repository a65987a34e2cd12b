package o9;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

/**
 * A model kept in the encrypted cache file given by name.
 */
public abstract class CachedModel extends CacheBase {
    public static Object load(Context context, String cachePath) throws FileNotFoundException, FatalException, SerializationException {
        return readCache(context, cachePath);
    }
}
