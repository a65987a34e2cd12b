/*
 * Keeps the active tickets as one semicolon-separated string of keys in encrypted preferences,
 * with each ticket object stored in ActCache under its key. Reading loads every listed key, and
 * removal rebuilds a ticket's key from its type and id, then drops both the list entry and the
 * cached object.
 */
package app.actions;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.cache2.ActCache;
import app.settings.EncryptedPreferenceStore;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;

public abstract class ActiveTickets {
    public static List getActiveTickets(Context context) {
        List arrayList = new ArrayList();
        // A stored value such as "PARKING7;PUBLIC_GROUP3;" splits into two keys. An empty store
        // still yields one empty key, which goes through loadTicket like any other.
        String[] string = new EncryptedPreferenceStore(context).getString("ACTIVE_TICKETS", "").split(";");
        for (String str : string) {
            Object loadTicket = loadTicket(context, str.toString());
            if (loadTicket != null) {
                arrayList.add(loadTicket);
            }
        }
        return arrayList;
    }

    public static Object loadTicket(Context context, String key) {
        try {
            return ActCache.loadAct(context, key);
        } catch (FileNotFoundException | SerializationException | FatalException ignore) {
            return null;
        }
    }

    public static void removeActiveTicket(Context context, Object ticket) {
        String str = "";
        if (ticket instanceof ParkingTicket) {
            str = "PARKING" + ((ParkingTicket) ticket).getId();
        } else if (ticket instanceof TicketContainer) {
            // A group is keyed by the id of its first ticket, so the container must hold at least
            // one ticket.
            str = "PUBLIC_GROUP" + ((TicketContainer) ticket).getTransportTickets()[0].getId();
        } else if (ticket instanceof LDTTicketContainer) {
            str = "TRANSPORT_GROUP" + ((LDTTicketContainer) ticket).getTickets()[0].getId();
        }
        EncryptedPreferenceStore encryptedPreferenceStore = new EncryptedPreferenceStore(context);
        String string = encryptedPreferenceStore.getString("ACTIVE_TICKETS", "");
        // The key must appear followed by a semicolon. Only its first occurrence is removed, and
        // the cached act is deleted only when the key was listed.
        if (string.contains(str + ";")) {
            String replaceFirst = string.replaceFirst(str + ";", "");
            encryptedPreferenceStore.putString("ACTIVE_TICKETS", replaceFirst);
            ActCache.deleteAct(context, str);
        }
    }

    public static void clearActiveTickets(Context context) {
        // Only tickets whose act loads are returned here, so keys that fail to load stay in the
        // stored list.
        for (Object removeActiveTicket : getActiveTickets(context)) {
            removeActiveTicket(context, removeActiveTicket);
        }
    }
}
