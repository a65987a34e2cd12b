/*
 * Keeps the user's favorite parking tickets in two places. A ';'-joined string of ticket prefixes
 * lives in encrypted preferences under "FAVORITE_PARKING_TICKET", and each full ticket is stored
 * in FavoriteParkingTicketCache under its prefix. Adding and removing a favorite update both
 * stores, and checking membership reads only the string. getFavorites rebuilds the ticket objects
 * by splitting the string and loading each prefix from the cache.
 */
package app.parking;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.cache2.FavoriteParkingTicketCache;
import app.settings.EncryptedPreferenceStore;
import app.ticket.FavoriteLdtTickets;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket;

public abstract class ParkingFavorites {

    public static void removeFavorite(Context context, FavoriteParkingTicket ticket) {
        EncryptedPreferenceStore store = new EncryptedPreferenceStore(context);
        String favorites = store.getString("FAVORITE_PARKING_TICKET", "");
        // Both the membership test and the removal match the prefix as a whole entry. The list is
        // rewritten before the cached ticket is deleted.
        if(FavoriteLdtTickets.containsPrefix(favorites, ticket.getPrefix())) {
            store.putString("FAVORITE_PARKING_TICKET", FavoriteLdtTickets.removePrefix(favorites, ticket.getPrefix()));
            FavoriteParkingTicketCache.deleteFavoriteTicket(context, ticket.getPrefix());
        }
    }

    /**
     * Returns a raw List of FavoriteParkingTicket. For example, after adding "A" and then "B" the
     * stored string is ";A;B", which splits into "", "A" and "B". Each piece goes through
     * loadFavorite, and only non-null tickets are kept.
     */
    public static List getFavorites(Context context) {
        List list = new ArrayList();
        EncryptedPreferenceStore store = new EncryptedPreferenceStore(context);
        String favorites = store.getString("FAVORITE_PARKING_TICKET", "");
        String[] parts = favorites.split(";");
        for (String part : parts) {
            FavoriteParkingTicket ticket = loadFavorite(context, part);
            if(ticket != null) {
                list.add(ticket);
            }
        }
        return list;
    }

    /**
     * Returns null when the cache file is missing or cannot be deserialized, or on a
     * FatalException, so callers cannot tell these cases apart.
     */
    public static FavoriteParkingTicket loadFavorite(Context context, String prefix) {
        FavoriteParkingTicket ticket = null;
        try {
            ticket = FavoriteParkingTicketCache.loadFavoriteTicket(context, prefix);
        } catch (FileNotFoundException | SerializationException| FatalException e) {
            ticket = null;
        }
        return ticket;
    }

    /**
     * Checks only the preference string, so this can return true even when getFavorites cannot
     * load the ticket.
     */
    public static boolean isFavorite(Context context, FavoriteParkingTicket ticket) {
        EncryptedPreferenceStore store = new EncryptedPreferenceStore(context);
        String favorites = store.getString("FAVORITE_PARKING_TICKET", "");
        return FavoriteLdtTickets.containsPrefix(favorites, ticket.getPrefix());
    }

    public static void addFavorite(Context context, FavoriteParkingTicket ticket) {
        EncryptedPreferenceStore store = new EncryptedPreferenceStore(context);
        String favorites = store.getString("FAVORITE_PARKING_TICKET", "");
        // Every prefix is written with a leading ';', so an empty store followed by adding "A"
        // gives ";A".
        StringBuilder builder = new StringBuilder(favorites).append(";" + ticket.getPrefix());
        try {
            // The ticket is cached before its prefix is recorded. If the save fails, the
            // preference string stays as it was, so no new prefix points to a ticket that was
            // never stored.
            FavoriteParkingTicketCache.saveFavoriteTicket(context, ticket.getPrefix(), ticket);
            store.putString("FAVORITE_PARKING_TICKET", builder.toString());
        } catch (FatalException e) {
        }
    }

}
