/*
 * Reads, writes and deletes cached TransportTariff objects through CacheBase. Loading builds the
 * file name from "tt", the tariff id and ".cache", while saving and deleting take a full file
 * name. Callers must therefore save under that same pattern for a tariff to be loadable by id.
 */
package storage;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;

public abstract class TransportTariffStorage extends CacheBase {
    public static void deleteTariff(Context context, String fileName) {
        CacheBase.deleteCache(context,fileName);
    }

    public static TransportTariff loadTariff(Context context, int tariffId)
            throws FileNotFoundException, FatalException, SerializationException {
        return (TransportTariff) CacheBase.readCache(context,"tt" + tariffId + ".cache");
    }

    public static void saveTariff(Context context, String fileName, TransportTariff tariff)
            throws FatalException {
        CacheBase.writeCache(context,fileName,tariff);
    }
}
