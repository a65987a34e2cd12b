/*
 * Keeps the public transport provider list in a cache file and the chosen provider's id in
 * encrypted preferences, and joins the two when loading. loadSelectedProvider reads the id and
 * then looks it up in the cached list, so both saveProvidersList and saveSelectedProvider must
 * have run for it to succeed. clearSelectedProvider removes only the id and leaves the cached list
 * in place.
 */
package storage;

import android.content.Context;

import java.io.FileNotFoundException;

import app.callback.ContextCallback;
import app.persistence.CacheBase;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.NoSelectedServiceProvider;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;

public abstract class TransportProviderStorage extends CacheBase {
    public static void clearSelectedProvider(Context context) {
        new EncryptedPreferenceStore(context).removeEncrypted(PreferenceStore.selectedPublicTransportKey);
    }

    public static TransportProvider loadSelectedProvider(Context context)
            throws FileNotFoundException, NoSelectedServiceProvider {
        int providerId=TransportProviderStorage.loadSelectedProviderId(context);
        // -1 is the default when no id is stored, so it means no selection and raises
        // NoSelectedServiceProvider.
        if(providerId==-1) {
            throw new NoSelectedServiceProvider();
        }

        return TransportProviderStorage.loadProvider(context,providerId);
    }

    private static int loadSelectedProviderId(Context context) {
        return new EncryptedPreferenceStore(context).getInt(PreferenceStore.selectedPublicTransportKey,-1);
    }

    public static TransportProvider loadProvider(Context context, int providerId)
            throws FileNotFoundException {
        TransportProvidersList list = TransportProviderStorage.loadProvidersList(context);
        if(list!=null) {
            return list.getTransportProvider(providerId);
        }

        // A list that could not be read comes back as null from loadProvidersList and is reported
        // here as FileNotFoundException.
        throw new FileNotFoundException();
    }

    public static TransportProvidersList loadProvidersList(Context context) {
        try {
            return (TransportProvidersList) CacheBase.readCache(context,"transport_providers_list.tpl");
        } catch(FatalException | FileNotFoundException | SerializationException ignored) {
            return null;
        }
    }

    public static void loadProvidersListOrNotify(Context context, ContextCallback callback) {
        try {
            TransportProvidersList list = (TransportProvidersList) CacheBase.readCache(context,"transport_providers_list.tpl");
            // Only a readable, non-empty list counts as present; it goes to onUpdated with null as
            // the third argument.
            if(list!=null && list.getTransportProviders().length!=0) {
                callback.onUpdated(context,list,null);
                return;
            }

            // A null or empty list and any read failure all call onRemoved with the simple class
            // name TransportProvidersList.
            callback.onRemoved(context,TransportProvidersList.class.getSimpleName());
        } catch(FatalException | FileNotFoundException | SerializationException ignored) {
            callback.onRemoved(context,TransportProvidersList.class.getSimpleName());
        }
    }

    public static void saveProvidersList(Context context, TransportProvidersList list)
            throws FatalException {
        CacheBase.writeCache(context,"transport_providers_list.tpl",list);
    }

    public static void saveSelectedProvider(Context context, TransportProvider provider) {
        new EncryptedPreferenceStore(context).putInt(PreferenceStore.selectedPublicTransportKey,provider.getId());
    }
}
