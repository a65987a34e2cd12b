/*
 * Stores, loads and deletes objects kept as encrypted files in the app's private storage, under
 * names of the form actt<key>.cache; key "42" gives actt42.cache. The public methods only build
 * that name and pass it to the protected helpers, which are this class's only storage access. Each
 * read or write builds a new EncryptedFileStorage, so no state is kept between calls.
 */
package app.cache2;

import android.content.Context;

import java.io.FileNotFoundException;

import app.storage.EncryptedFileStorage;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

public abstract class ActCache {

    public static void deleteAct(Context context, String str) {
        deleteFile(context, "actt" + str + ".cache");
    }

    protected static void deleteFile(Context context, String str) {
        // Context.deleteFile returns false when no file of that name exists, and that result is
        // ignored here, so deleting a missing entry is silent.
        if (context != null) context.deleteFile(str);
    }

    public static Object loadAct(Context context, String str)
            throws FileNotFoundException, FatalException, SerializationException {
        return readFile(context, "actt" + str + ".cache");
    }

    protected static Object readFile(Context context, String str)
            throws FileNotFoundException, FatalException, SerializationException {
        EncryptedFileStorage encryptedFileStorage = new EncryptedFileStorage(context);
        return encryptedFileStorage.loadObject(str);
    }

    public static void saveAct(Context context, String str, Object obj) throws FatalException {
        writeFile(context, "actt" + str + ".cache", obj);
    }

    protected static void writeFile(Context context, String str, Object obj) throws FatalException {
        EncryptedFileStorage encryptedFileStorage = new EncryptedFileStorage(context);
        encryptedFileStorage.saveObject(obj, str);
    }
}
