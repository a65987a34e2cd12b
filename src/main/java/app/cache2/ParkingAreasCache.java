/*
 * Keeps the list of parking areas in the file parking_area_list.pal and the chosen area's id in an
 * encrypted preference, and answers lookups against that cached list. Every lookup reloads and
 * decodes the file through loadParkingAreas, which turns any read or decode failure into null, so
 * callers cannot tell a missing file from a corrupt one. selectParkingArea must run before
 * getSelectedParkingArea, which otherwise throws NoSelectedServiceProvider, and clearSelectedArea
 * undoes the selection. The id lookup also reads the tariff files through ParkingTariffCache to
 * map a tariff id back to an area.
 */
package app.cache2;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.text.ParseException;

import app.callback.ContextCallback;
import app.persistence.CacheBase;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.NoSelectedServiceProvider;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingAreasList;

public abstract class ParkingAreasCache extends CacheBase {

    public static void clearSelectedArea(Context context) {
        EncryptedPreferenceStore encryptedPreferenceStore = new EncryptedPreferenceStore(context);
        encryptedPreferenceStore.removeEncrypted(PreferenceStore.selectedParkingProviderKey);
    }

    public static ParkingAreasList loadParkingAreas(Context context) {
        try {
            return (ParkingAreasList) readCache(context, "parking_area_list.pal");
        } catch (FatalException |
                FileNotFoundException |
                SerializationException ignored) {
            return null;
        }
    }

    /**
     * The read and the callback both run on the calling thread, and one callback fires before
     * return: onRemoved for a failed read, a null list or an empty tariff array, otherwise
     * onUpdated with the list and a null name.
     */
    public static void loadParkingAreasAsync(Context context, ContextCallback contextCallback) {
        try {
            ParkingAreasList parkingAreasList =
                    (ParkingAreasList) readCache(context, "parking_area_list.pal");
            if (parkingAreasList == null) {
                contextCallback.onRemoved(context, ParkingAreasList.class.getSimpleName());
                return;
            }
            // An empty tariff array is reported the same way as a missing file, so listeners see
            // it as no data.
            if (parkingAreasList.getParkingTariffListElements().length == 0) {
                contextCallback.onRemoved(context, ParkingAreasList.class.getSimpleName());
                return;
            }
            contextCallback.onUpdated(context, parkingAreasList, null);
        } catch (FatalException |
                FileNotFoundException |
                SerializationException ignored) {
            contextCallback.onRemoved(context, ParkingAreasList.class.getSimpleName());
        }
    }

    /**
     * Throws FileNotFoundException whenever the cached list cannot be loaded, including when the
     * file exists but fails to decode.
     */
    private static ParkingAreaListElement findParkingArea(Context context, int i)
            throws FileNotFoundException {
        ParkingAreasList parkingAreasList = loadParkingAreas(context);
        if (parkingAreasList != null) {
            return parkingAreasList.getParkingAreaListElement(i);
        }
        throw new FileNotFoundException();
    }

    public static ParkingAreaListElement findParkingAreaByName(Context context, String str)
            throws FileNotFoundException {
        ParkingAreasList parkingAreasList = loadParkingAreas(context);
        if (parkingAreasList != null) {
            return parkingAreasList.getParkingAreaListElementByName(str);
        }
        throw new FileNotFoundException();
    }

    // Scans the cached tariff files for one with the given id and returns the area its file name points to.
    public static ParkingAreaListElement findParkingAreaById(Context context, long id) {
        // Stays null if no tariff file carries the id, or if the area list cannot be loaded.
        ParkingAreaListElement parkingAreaListElement = null;
        File[] files = context.getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                // Any file whose name contains ptar is tried; one that cannot be read or decoded
                // yields null and is skipped.
                if (fileName.contains("ptar")) {
                    try {
                        if (ParkingTariffCache.getTariffByName(context, fileName) != null
                                && ParkingTariffCache.getTariffByName(context, fileName).getId() == id) {
                            // Strips ptar and parses the leading number with the default-locale
                            // NumberFormat, which stops at the first character it cannot use:
                            // ptar12.cache becomes 12.cache and then 12. A name that does not
                            // start with a digit after stripping throws ParseException, which is
                            // caught.
                            int id2 = NumberFormat.getInstance().parse(file.getName().replace("ptar", "")).intValue();
                            ParkingAreasList parkingAreasList = loadParkingAreas(context);
                            // The loop does not stop at a match, so when several tariff files
                            // carry the id, the last one listed decides the result.
                            parkingAreaListElement = parkingAreasList == null
                                    ? null
                                    : parkingAreasList.getParkingAreaListElementById(id2);
                        }
                    } catch (ParseException ignored) {}
                }
            }
        }
        return parkingAreaListElement;
    }

    private static int getSelectedAreaId(Context context) {
        // -1 is the default when nothing is stored, so an area whose own id is -1 reads as no
        // selection.
        return new EncryptedPreferenceStore(context).getInt(PreferenceStore.selectedParkingProviderKey, -1);
    }

    public static ParkingAreaListElement getSelectedParkingArea(Context context)
            throws FileNotFoundException, NoSelectedServiceProvider {
        int selectedAreaId = getSelectedAreaId(context);
        if (selectedAreaId != -1) {
            return findParkingArea(context, selectedAreaId);
        }
        throw new NoSelectedServiceProvider();
    }

    public static void saveParkingAreas(Context context, ParkingAreasList parkingAreasList)
            throws FatalException {
        writeCache(context, "parking_area_list.pal", parkingAreasList);
    }

    public static void selectParkingArea(Context context, ParkingAreaListElement parkingAreaListElement) {
        new EncryptedPreferenceStore(context).putInt(
                PreferenceStore.selectedParkingProviderKey,
                parkingAreaListElement.getId());
    }
}
