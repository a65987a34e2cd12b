/*
 * Records which parking areas and transport providers the user selected as boolean flags in
 * private SharedPreferences files, one file per category, keyed as prefix + "_" + id. Each read
 * takes the full candidate list, first forces the currently selected item (from ParkingAreasCache
 * or TransportProviderStorage) to true, then keeps the candidates whose flag is true, in array
 * order. The fetch variants hand that list to ContextCallback.onListUpdated with the tag
 * "USER_SELECTED_PROVIDERS_FETCHED" instead of returning it. The select and deselect methods write
 * the same keys, so they must keep the prefix + "_" + id format the readers use.
 */
package device.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.cache2.ParkingAreasCache;
import app.callback.ContextCallback;
import app.settings.PreferenceStore;
import pl.melsavo.app.exceptions.NoSelectedServiceProvider;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingAreasList;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import storage.TransportProviderStorage;

/**
 * Store user decisions about selection of Public providers and about selection of Parking Areas.
 */

public abstract class SelectedProvidersStore  {

    /**
     * Serves as the key prefix inside the public-providers file and also as a file name that
     * clearSelections wipes.
     */
    private static String transportProvidersKey = "SELECTED_PUBLIC_SERVICE_PROVIDERS";
    private static String parkingProvidersKey = "SELECTED_PARKING_SERVICE_PROVIDERS";

    /**
     * Clears four files: the two named by PreferenceStore keys, which hold the flags, and two
     * named by this class's prefixes. commit writes each one synchronously before the next starts.
     */
    public static void clearSelections(Context context) {
        context.getSharedPreferences(PreferenceStore.selectedPublicProvidersKey, Context.MODE_PRIVATE)
                .edit().clear().commit();

        context.getSharedPreferences(PreferenceStore.selectedParkingProvidersKey, Context.MODE_PRIVATE)
                .edit().clear().commit();

        context.getSharedPreferences(transportProvidersKey, Context.MODE_PRIVATE)
                .edit().clear().commit();

        context.getSharedPreferences(parkingProvidersKey, Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * Get selected Parking Areas
     *
     * @param context context
     * @return list of all selected parking areas
     */
    public static List getSelectedParkingAreas(Context context, ParkingAreasList list) {
        // A null list yields an empty list and writes no flag.
        ParkingAreaListElement[] selectedAreas = null;
        List parkingTariffList = new ArrayList();
        if (list!=null){
            selectedAreas = list.getParkingTariffListElements();
            SharedPreferences sp = context.getSharedPreferences(PreferenceStore.selectedParkingProvidersKey, Context.MODE_PRIVATE);
            ParkingAreaListElement parkingAreaListElement = null;
            // A missing cache file and having no selection are treated alike. The current item
            // stays null, and only the stored flags decide the result.
            try {
                parkingAreaListElement = ParkingAreasCache.getSelectedParkingArea(context);
            } catch (FileNotFoundException | NoSelectedServiceProvider e) {
            }
            // Re-marking the current area means it is always in the result when present in the
            // list, even right after deselectParkingAreas set it false.
            if (parkingAreaListElement != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(parkingProvidersKey + "_" + parkingAreaListElement.getId(), true);
                editor.commit();
            }
            // Example: the list has ids 3 and 7, the flag SELECTED_PARKING_SERVICE_PROVIDERS_7 is
            // true, and the cache selection is 3. The result is [3, 7], in array order. Unknown
            // ids default to false.
            for (int i = 0; i < selectedAreas.length; i++) {
                if (sp.getBoolean(parkingProvidersKey + "_" + selectedAreas[i].getId(), false)) {
                    parkingTariffList.add(selectedAreas[i]);
                }
            }
        }
        return parkingTariffList;
    }


    /**
     * Get selected Parking Areas and pass them to the callback
     *
     * @param context context
     */
    public static void fetchSelectedParkingAreas(Context context, ParkingAreasList list, ContextCallback callback) {
        // The list must be non-null here, since it is dereferenced at once.
        ParkingAreaListElement[] selectedAreas = list.getParkingTariffListElements();
        List parkingTariffList = new ArrayList();
        SharedPreferences sp = context.getSharedPreferences(PreferenceStore.selectedParkingProvidersKey, Context.MODE_PRIVATE);
        ParkingAreaListElement parkingAreaListElement = null;
        try {
            parkingAreaListElement = ParkingAreasCache.getSelectedParkingArea(context);
        } catch (FileNotFoundException | NoSelectedServiceProvider e) {
        }
        if (parkingAreaListElement != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(parkingProvidersKey + "_" + parkingAreaListElement.getId(), true);
            editor.commit();
        }
        for (int i = 0; i < selectedAreas.length; i++) {
            if (sp.getBoolean(parkingProvidersKey + "_" + selectedAreas[i].getId(), false)) {
                parkingTariffList.add(selectedAreas[i]);
            }
        }
        // Delivered synchronously on the calling thread, with the same content
        // getSelectedParkingAreas would return.
        callback.onListUpdated(context, parkingTariffList, "USER_SELECTED_PROVIDERS_FETCHED");
    }

    public static List getSelectedTransportProviders(Context context, TransportProvidersList list) {
        // The list must be non-null. The array holds transport providers despite the variable
        // name.
        TransportProvider[] selectedAreas = list.getTransportProviders();
        List transportProvidersList = new ArrayList();
        SharedPreferences sp = context.getSharedPreferences(PreferenceStore.selectedPublicProvidersKey, Context.MODE_PRIVATE);
        TransportProvider transportProvider = null;
        try {
            // Same handling as parking: a missing file or no selection leaves only the stored
            // flags to decide.
            transportProvider = TransportProviderStorage.loadSelectedProvider(context);
        } catch (FileNotFoundException | NoSelectedServiceProvider e) {
        }
        if (transportProvider != null) {
            SharedPreferences.Editor editor = sp.edit();
            // The currently stored provider is forced to true, so it reappears in every read even
            // after it was deselected.
            editor.putBoolean(transportProvidersKey + "_" + transportProvider.getId(), true);
            editor.commit();
        }
        // Keeps array order, and ids without a flag count as not selected.
        for (int i = 0; i < selectedAreas.length; i++) {
            if (sp.getBoolean(transportProvidersKey + "_" + selectedAreas[i].getId(), false)) {
                transportProvidersList.add(selectedAreas[i]);
            }
        }
        return transportProvidersList;
    }

    public static void fetchSelectedTransportProviders(Context context, TransportProvidersList list, ContextCallback callback) {
        TransportProvider[] selectedAreas = list.getTransportProviders();
        List transportProvidersList = new ArrayList();
        SharedPreferences sp = context.getSharedPreferences(PreferenceStore.selectedPublicProvidersKey, Context.MODE_PRIVATE);
        TransportProvider transportProvider = null;
        try {
            transportProvider = TransportProviderStorage.loadSelectedProvider(context);
        } catch (FileNotFoundException | NoSelectedServiceProvider e) {
        }
        if (transportProvider != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(transportProvidersKey + "_" + transportProvider.getId(), true);
            editor.commit();
        }
        for (int i = 0; i < selectedAreas.length; i++) {
            if (sp.getBoolean(transportProvidersKey + "_" + selectedAreas[i].getId(), false)) {
                transportProvidersList.add(selectedAreas[i]);
            }
        }
        // Same tag as the parking fetch, so the callback cannot tell the two kinds apart by tag
        // alone.
        callback.onListUpdated(context, transportProvidersList, "USER_SELECTED_PROVIDERS_FETCHED");
    }

    /**
     * @param areas list of Parking Area detail to unmark selection
     */
    public static void deselectParkingAreas(Context context, List areas) {
        // A null context makes the call a no-op.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PreferenceStore.selectedParkingProvidersKey, Context.MODE_PRIVATE).edit();
            // Each element must be a ParkingAreaListElement, or the cast throws
            // ClassCastException. Flags are set to false rather than removed, and all are written
            // in one commit.
            for (ParkingAreaListElement area : (List<ParkingAreaListElement>) areas) {
                editor.putBoolean(parkingProvidersKey + "_" + area.getId(), false);
            }
            editor.commit();
        }

    }

    public static void deselectTransportProviders(Context context, List areas) {
        // Unlike the parking variant, context must be non-null here.
        SharedPreferences.Editor editor = context.getSharedPreferences(PreferenceStore.selectedPublicProvidersKey, Context.MODE_PRIVATE).edit();
        for (TransportProvider area : (List<TransportProvider>) areas) {
            editor.putBoolean(transportProvidersKey + "_" + area.getId(), false);
        }
        editor.commit();
    }

    /**
     * Mark Parking Area as selected
     *
     * @param context       context
     * @param parkingTariff tariff object
     * @param selected      is selected
     */
    public static void setParkingAreaSelected(Context context, ParkingAreaListElement parkingTariff, boolean selected) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PreferenceStore.selectedParkingProvidersKey, Context.MODE_PRIVATE).edit();
            // Passing false has the same effect as deselectParkingAreas for this single id.
            editor.putBoolean(parkingProvidersKey + "_" + parkingTariff.getId(), selected);
            editor.commit();
            editor.apply();
        }
    }

    public static void setTransportProviderSelected(Context context, TransportProvider transportProvider, boolean selected) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PreferenceStore.selectedPublicProvidersKey, Context.MODE_PRIVATE).edit();
            // The flag is written to the public-providers file under the transport prefix, the
            // same key getSelectedTransportProviders reads.
            editor.putBoolean(transportProvidersKey + "_" + transportProvider.getId(), selected);
            editor.commit();
        }
    }


}
