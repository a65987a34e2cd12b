/*
 * When the new version is 29 or higher, raises the PROTOCOL_VERSION string in the default
 * SharedPreferences to "28". If the stored value parses below 28, or is absent and so reads as the
 * "2" fallback, it is set to "28" and the transport provider list is refreshed. When that refresh
 * reports an update, the tariff cache of each selected provider is deleted. A stored value of 28
 * or more leaves everything unchanged.
 */
package app.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.List;

import app.callback.ContextCallback;
import app.ticket2.TariffUpdater;
import app.ticket2.TransportProvidersUpdater;

import device.identity.SelectedProvidersStore;

import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;

public class ProtocolUpgradeStep implements UpgradeRunner.UpgradeStep {
    private void syncTransportProviders(final Context context) {
        // Only onUpdated does any work; the saved, error, removed and list callbacks are empty.
        TransportProvidersUpdater.saveProviders(context, new ContextCallback() {
            @Override
            public void onSaved(Context context, String str) {
            }

            @Override
            public void onError(Context context, Exception exc) {
            }

            @Override
            public void onRemoved(Context context, String str) {
            }

            @Override
            public void onUpdated(Context context, Object result, String message) {
                // The result must be a TransportProvidersList. One tariff cache is deleted per
                // selected provider, and none when the list is empty.
                List selectedTransportProviders = SelectedProvidersStore.getSelectedTransportProviders(context, (TransportProvidersList) result);
                if (selectedTransportProviders.size() > 0) {
                    for (int i = 0; i < selectedTransportProviders.size(); i++) {
                        TariffUpdater.deleteTariffCache(context, (TransportProvider) selectedTransportProviders.get(i));
                    }
                }
            }

            @Override
            public void onListUpdated(Context context, List list, String str) {
            }
        });
    }

    public boolean isApplicable(int i, int i2) {
        return i2 >= 29;
    }

    public void run(Context context, ProgressDialog progressDialog) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences.contains("PROTOCOL_VERSION")) {
            // parseInt throws NumberFormatException for a non-numeric stored string. A stored "27"
            // triggers the update, while "28" returns unchanged.
            if (Integer.parseInt(defaultSharedPreferences.getString("PROTOCOL_VERSION", "2")) < Integer.parseInt("28")) {
                // apply updates the in-memory value at once and writes it to disk in the
                // background.
                defaultSharedPreferences.edit().putString("PROTOCOL_VERSION", "28").apply();
                syncTransportProviders(context);
                return;
            }
            return;
        }
        defaultSharedPreferences.edit().putString("PROTOCOL_VERSION", "28");
        if (Integer.parseInt(defaultSharedPreferences.getString("PROTOCOL_VERSION", "2")) < Integer.parseInt("28")) {
            defaultSharedPreferences.edit().putString("PROTOCOL_VERSION", "28").apply();
            syncTransportProviders(context);
        }
    }
}
