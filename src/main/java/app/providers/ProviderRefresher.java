package app.providers;

import android.content.Context;

import app.persistence.UserSession;
import app.ticket2.TransportProvidersUpdater;

/**
 * Reloads the transport providers in the background, without dialogs; the list is cached by
 * TransportProvidersUpdater.
 */
public abstract class ProviderRefresher {

    public static void refreshProviders(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            if (UserSession.getUserWithToken(appContext) != null) {
                TransportProvidersUpdater.fetchProviders(appContext);
            }
        }).start();
    }
}
