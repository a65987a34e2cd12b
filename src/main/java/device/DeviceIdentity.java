/*
 * Keeps the plate list and the chosen plate in two separate stores: the list is a serialized
 * LicenscePlates object in a cache file, and the choice is only the plate's text in the encrypted
 * preferences. getSelectedLicensePlate joins the two by matching that text. A choice therefore
 * survives a refetch of the list as long as a plate with the same text comes back. Every alias
 * funnels into getSelectedPlate, saveSelectedPlate or clearSelectedPlate, so a change of key or
 * store only touches those three.
 */
package device;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.persistence.CacheBase;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.NoSuchLicensePlateException;
import pl.melsavo.app.model.pojo.licenseplate.LicenscePlates;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;

/**
 * The user's licence plates as last fetched from the server (cache file "lp.au") and the one
 * chosen for parking (its text under selectedLicensePlateKey). Selected, active and default plate
 * are the same choice. Text getters return "" when none is chosen.
 */
public abstract class DeviceIdentity extends CacheBase {
    private static final String platesCache = "lp.au";

    /**
     * Replaces the whole stored list, and a failed write is thrown as FatalException.
     */
    public static void saveLicensePlates(Context context, LicenscePlates plates) throws FatalException {
        writeCache(context, platesCache, plates);
    }

    /**
     * Empty when nothing was fetched yet or the cache cannot be read.
     */
    public static List<LicensePlate> getLicensePlates(Context context) {
        try {
            // If the file holds another type, the cast fails; the catch turns that, like any read
            // error, into an empty list.
            LicenscePlates plates = (LicenscePlates) readCache(context, platesCache);
            if (plates != null && plates.getPlates() != null) {
                // Copies the array into a fresh ArrayList, so callers can add or remove items
                // without touching the cached object.
                return new ArrayList<>(Arrays.asList(plates.getPlates()));
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public static String getSelectedPlate(Context context) {
        return new EncryptedPreferenceStore(context).getString(PreferenceStore.selectedLicensePlateKey, "");
    }

    public static String get(Context context) {
        return getSelectedPlate(context);
    }

    public static String getSelectedPlateNumber(Context context) {
        return getSelectedPlate(context);
    }

    public static String getActiveLicensePlate(Context context) {
        return getSelectedPlate(context);
    }

    public static String getDefaultLicensePlate(Context context) {
        return getSelectedPlate(context);
    }

    /**
     * The stored plate whose text is the chosen one.
     */
    public static LicensePlate getSelectedLicensePlate(Context context) throws NoSuchLicensePlateException {
        // When nothing is chosen, selected is "" and only a plate whose text is "" could match;
        // otherwise the method throws.
        String selected = getSelectedPlate(context);
        for (LicensePlate plate : getLicensePlates(context)) {
            // Plates with null text are skipped instead of being compared.
            if (plate.getData() != null && plate.getData().equals(selected)) {
                return plate;
            }
        }
        throw new NoSuchLicensePlateException();
    }

    public static void saveSelectedPlate(Context context, LicensePlate plate) {
        // plate must not be null, because only its text is stored.
        new EncryptedPreferenceStore(context).putString(PreferenceStore.selectedLicensePlateKey, plate.getData());
    }

    public static void setActiveLicensePlate(Context context, LicensePlate plate) {
        saveSelectedPlate(context, plate);
    }

    public static void saveSelectedLicensePlate(Context context, LicensePlate plate) {
        saveSelectedPlate(context, plate);
    }

    public static void saveDefaultLicensePlate(Context context, LicensePlate plate) {
        saveSelectedPlate(context, plate);
    }

    public static void clearSelectedPlate(Context context) {
        new EncryptedPreferenceStore(context).removeEncrypted(PreferenceStore.selectedLicensePlateKey);
    }
}
