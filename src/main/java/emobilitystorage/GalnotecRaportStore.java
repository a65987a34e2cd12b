/*
 * Reads and writes one charging report per id, each in its own cache file named from the id.
 */
package emobilitystorage;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.galnotec.GalnotecChargeRaport;

/**
 * One file per charging report, "histem" + id; GalnotecHistoryAccessor finds the ids by that marker.
 */
public abstract class GalnotecRaportStore extends CacheBase {
    public static GalnotecChargeRaport load(Context context, String id) throws FileNotFoundException, FatalException, SerializationException {
        // Example: id "17" gives "histem17.cache"; a missing file surfaces as
        // FileNotFoundException.
        return (GalnotecChargeRaport) readCache(context, "histem" + id + ".cache");
    }

    public static void save(Context context, String id, GalnotecChargeRaport raport) throws FatalException {
        // Overwrites any report saved under the same id.
        writeCache(context, "histem" + id + ".cache", raport);
    }
}
