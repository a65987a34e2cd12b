/*
 * Caches server messages in one fixed encrypted file. A read failure turns into a null result and
 * a write failure into a printed stack trace, so callers get no checked exception.
 */
package app.persistence;

import android.content.Context;

import java.io.FileNotFoundException;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.ServerMessages;

public abstract class ServerMessagesCache extends CacheBase {
    /**
     * Returns Object rather than ServerMessages, so any cast is left to the caller; null means the
     * file was missing or could not be read.
     */
    public static Object loadServerMessages(Context context)
    {
        Object cacheObj = null;
        try {
            cacheObj = readCache(context, "smfn.cache");
        } catch (FileNotFoundException | FatalException | SerializationException ignored) { }
        return cacheObj;
    }

    public static void saveServerMessages(Context context, ServerMessages serverMessages){
        try {
            writeCache(context, "smfn.cache", serverMessages);
        } catch (FatalException e) {
            e.printStackTrace();
        }
    }
}
