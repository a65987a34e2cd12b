/*
 * Shared helpers that turn a cache name plus a server-config suffix into a file name. They read,
 * write or delete that file through EncryptedFileStorage, either on the calling thread or on a new
 * thread that reports back on the UI thread.
 */
package app.persistence;

import android.app.Activity;
import android.content.Context;

import java.io.FileNotFoundException;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

import app.callback.ValueCompletionCallback;
import app.storage.EncryptedFileStorage;
import app.support.ServerConfig;

public abstract class CacheBase {
    protected static Object readCache(Context context, String cachePath) throws FileNotFoundException, FatalException, SerializationException {
        EncryptedFileStorage storage = new EncryptedFileStorage(context);
        // Appending the suffix keeps caches apart: the same cache name maps to a different file
        // whenever getSuffix returns a different value.
        return storage.loadObject(cachePath + ServerConfig.getSuffix());
    }

    protected static void writeCache(Context context, String cachePath, Object cache) throws FatalException {
            EncryptedFileStorage storage = new EncryptedFileStorage(context);
            storage.saveObject(cache, cachePath + ServerConfig.getSuffix());
    }

    /**
     * The context must be an Activity, because the result is posted with runOnUiThread. Success
     * calls onSuccess(null); a FatalException calls onComplete instead.
     */
    protected static void writeCacheAsync(Context context, String cachePath, Object cache, ValueCompletionCallback callback) {
        new Thread(() -> {
            EncryptedFileStorage storage = new EncryptedFileStorage(context);

            try {
                storage.saveObject(cache, cachePath + ServerConfig.getSuffix());
                ((Activity) context).runOnUiThread(() -> callback.onSuccess(null));
            } catch (FatalException e) {
                ((Activity) context).runOnUiThread(callback::onComplete);
            }
        }).start();
    }

    protected static void deleteCacheAsync(Context context, String path, ValueCompletionCallback callback){
        new Thread(() -> {
            context.deleteFile(path + ServerConfig.getSuffix());
            ((Activity)context).runOnUiThread(() -> callback.onSuccess(null));
        }).start();
    }

    /**
     * A null context is skipped without error, so callers can clear a cache even when they have no
     * context.
     */
    protected static void deleteCache(Context context, String path) {
        if (context != null) {
            context.deleteFile(path + ServerConfig.getSuffix());
        }
    }
}
