/*
 * Stores parking tariffs as files named ptar<area id>.cache, so area 12 gives ptar12.cache. It
 * reads them back either by area id through CacheBase or by raw file name through
 * EncryptedFileStorage directly. The by-name readers return null on failure, which lets
 * ParkingAreasCache scan every tariff file without handling exceptions.
 */
package app.cache2;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;
import app.storage.EncryptedFileStorage;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingTariff;

public abstract class ParkingTariffCache extends CacheBase {

    public static void deleteTariff(Context context, ParkingAreaListElement parkingAreaListElement) {
        deleteCache(context, "ptar" + parkingAreaListElement.getId() + ".cache");
    }

    public static ParkingTariff loadTariff(Context context, int i)
            throws FileNotFoundException, FatalException, SerializationException {
        return (ParkingTariff) readCache(context, "ptar" + i + ".cache");
    }

    public static ParkingTariff getTariffByName(Context context, String str) {
        return loadTariffOrNull(context, str);
    }

    public static ParkingTariff loadTariffOrNull(Context context, String str) {
        EncryptedFileStorage encryptedFileStorage = new EncryptedFileStorage(context);
        try {
            return (ParkingTariff) encryptedFileStorage.loadObject(str);
        } catch (FatalException |
                FileNotFoundException |
                SerializationException ignored) {
            return null;
        }
    }

    /**
     * The name is used unchanged, so callers must pass the ptar<id>.cache form themselves for
     * loadTariff and the id scan in ParkingAreasCache to find it.
     */
    public static void saveTariff(Context context, String str, ParkingTariff parkingTariff)
            throws FatalException {
        writeCache(context, str, parkingTariff);
    }
}
