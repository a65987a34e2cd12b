/*
 * Keeps the user's favourite public transport tickets in two places. One is a ";"-separated list
 * of ticket prefixes under the encrypted preference key FAVORITE_PUBLIC_TICKET. The other is one
 * stored ticket object per prefix. addFavorite and removeFavorite update both places. isFavorite
 * checks only the list, and loadFavorites walks the list and loads each stored ticket.
 */
package app.ticket2;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.settings.EncryptedPreferenceStore;
import app.ticket.FavoriteLdtTickets;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import storage.FavoriteTicketStorage;

public abstract class TicketFavorites {
    public static void removeFavorite(Context context, FavoritePublicTransportTicket ticket) {
        EncryptedPreferenceStore prefs = new EncryptedPreferenceStore(context);
        String favorites = prefs.getString("FAVORITE_PUBLIC_TICKET", "");
        // Matching is by whole ";"-separated entry. The entry is emptied but its separator stays,
        // so removing "A" from ";A;B" gives ";;B".
        if(FavoriteLdtTickets.containsPrefix(favorites, ticket.getPrefix())) {
            prefs.putString("FAVORITE_PUBLIC_TICKET", FavoriteLdtTickets.removePrefix(favorites, ticket.getPrefix()));
            // The stored ticket object is deleted only when the prefix was found in the list.
            FavoriteTicketStorage.deleteFavoriteTicket(context, ticket.getPrefix());
        }
    }

    public static List loadFavorites(Context context) {
        List list = new ArrayList();
        EncryptedPreferenceStore prefs = new EncryptedPreferenceStore(context);
        // addFavorite always writes a leading ";", so ";A;B" splits into "", "A" and "B". Every
        // entry, the empty ones included, goes through loadTicket.
        String[] favorites = prefs.getString("FAVORITE_PUBLIC_TICKET", "").split(";");
        String[] arrays = favorites;
        int length = favorites.length;

        for(int i = 0; i < length; ++i) {
            String string = arrays[i];
            FavoritePublicTransportTicket ticket = loadTicket(context, string);
            // Entries whose stored ticket cannot be loaded are dropped silently rather than
            // failing the whole list.
            if(ticket != null) {
                list.add(ticket);
            }
        }

        return list;
    }
    public static FavoritePublicTransportTicket loadTicket(Context context, String nrScheme) {
        try {
            return FavoriteTicketStorage.loadFavoriteTicket(context, nrScheme);
        } catch (FileNotFoundException | SerializationException | FatalException e) {
            return null;
        }
    }

    public static boolean isFavorite(Context context, FavoritePublicTransportTicket ticket) {
        EncryptedPreferenceStore prefs = new EncryptedPreferenceStore(context);
        String favorites = prefs.getString("FAVORITE_PUBLIC_TICKET", "");
        return FavoriteLdtTickets.containsPrefix(favorites, ticket.getPrefix());
    }

    public static void addFavorite(Context context, FavoritePublicTransportTicket ticket) {
        EncryptedPreferenceStore prefs = new EncryptedPreferenceStore(context);
        String favorites = prefs.getString("FAVORITE_PUBLIC_TICKET", "");
        StringBuilder builder = new StringBuilder(favorites);
        // No check for an existing entry is made, so adding the same ticket twice stores its
        // prefix twice.
        builder.append(";" + ticket.getPrefix());

        // The ticket object is saved before the list is updated, so a failed save leaves the list
        // unchanged and the ticket is not marked favourite.
        try {
            FavoriteTicketStorage.saveFavoriteTicket(context, ticket.getPrefix(), ticket);
            prefs.putString("FAVORITE_PUBLIC_TICKET", builder.toString());
        } catch (FatalException e) {
            ;
        }

    }
}
