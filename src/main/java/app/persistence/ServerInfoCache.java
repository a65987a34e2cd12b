/*
 * Reads and writes the server info object through the encrypted file cache.
 */
package app.persistence;

import android.content.Context;

import java.io.FileNotFoundException;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.server.ServerInfo;

public abstract class ServerInfoCache extends CacheBase {
    /**
     * Any read failure, including a file that does not exist, yields null, so callers test for
     * null instead of catching exceptions.
     */
    public static ServerInfo loadServerInfo(Context context){
        ServerInfo sInfo = null;
        try {
            sInfo = (ServerInfo) readCache(context, "serverInfo.cache");
        } catch (FileNotFoundException | FatalException | SerializationException ignored) { }
        return sInfo;
    }

    /**
     * Unlike loadServerInfo, which reads a fixed name, this takes the cache name from the caller.
     */
    public static void saveServerInfo(Context context, String cachePath, ServerInfo serverInfo) throws FatalException {
        writeCache(context, cachePath, serverInfo);
    }
}
