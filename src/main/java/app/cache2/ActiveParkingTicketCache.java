/*
 * Clears the active parking ticket from two separate places: its per-ticket file apt<id>.cache
 * through CacheBase, and an encrypted preference entry.
 */
package app.cache2;

import android.content.Context;

import app.persistence.CacheBase;
import app.settings.EncryptedPreferenceStore;
import app.support.LocaleUtils;

import pl.melsavo.app.model.pojo.parking.ParkingTicket;

public abstract class ActiveParkingTicketCache extends CacheBase {
    /**
     * The language suffix is read once, when the class loads, so a later locale change does not
     * alter this key.
     */
    private static final String activeTicketKey = "ACTIVE_PARKING_TICKET_UNIQE_ID_" + LocaleUtils.getLanguageSuffix();

    public static void deleteActiveTicket(Context context, ParkingTicket parkingTicket) {
        deleteCache(context, "apt" + parkingTicket.getId() + ".cache");
    }

    public static void clearActiveTicket(Context context) {
        EncryptedPreferenceStore encryptedPreferenceStore = new EncryptedPreferenceStore(context);
        encryptedPreferenceStore.removeEncrypted(activeTicketKey);
    }
}
