package app.ticket;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.cache.FavoriteTicketCache;
import app.callback.ValueCompletionCallback;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.ldtransport.FavoriteLDTTicket;

/**
 * Class, providing operations on favourite long distance transport tickets.
 * 
 */
public abstract class FavoriteLdtTickets {

	/**
	 * Removes favourite ticket.
	 * 
	 * @param context
	 *            context of the activity
	 * @param favoriteLDTTicket
	 *            ticket to be removed
	 */
	public static void removeFavorite(Context context, FavoriteLDTTicket favoriteLDTTicket) {
		// Favourites are kept as one string of prefixes joined by ";" under FAVORITE_LDT_TICKET,
		// and each prefix is also the key of a ticket in FavoriteTicketCache.
		PreferenceStore preferenceStore = new EncryptedPreferenceStore(context);
		String store = preferenceStore.getString("FAVORITE_LDT_TICKET", "");
		// Matching is by whole ";"-separated entry. Every matching entry is emptied but its ";"
		// separator is left in place.
		if (containsPrefix(store, favoriteLDTTicket.getPrefix())) {
			preferenceStore.putString("FAVORITE_LDT_TICKET",
					removePrefix(store, favoriteLDTTicket.getPrefix()));
			FavoriteTicketCache.deleteFavoriteTicket(context, favoriteLDTTicket.getPrefix());
		}
	}

	/**
	 * Works like removeFavorite but deletes the cache entry asynchronously. The callback is never
	 * called when the prefix is absent.
	 */
	public static void removeFavoriteAndNotify(Context context, FavoriteLDTTicket favoriteLDTTicket,
			ValueCompletionCallback callback) {
		PreferenceStore preferenceStore = new EncryptedPreferenceStore(context);
		String store = preferenceStore.getString("FAVORITE_LDT_TICKET", "");
		if (containsPrefix(store, favoriteLDTTicket.getPrefix())) {
			preferenceStore.putString("FAVORITE_LDT_TICKET",
					removePrefix(store, favoriteLDTTicket.getPrefix()));
			FavoriteTicketCache.deleteFavoriteTicketAsync(context, favoriteLDTTicket.getPrefix(),
					callback);
		}
	}

	/**
	 * Gets the list of favourite tickets.
	 * 
	 * @param context
	 *            context of the activity
	 * @return list of favourite tickets
	 */
	public static List getFavorites(Context context) {
		List favorites = new ArrayList();
		PreferenceStore preferenceStore = new EncryptedPreferenceStore(context);
		String store = preferenceStore.getString("FAVORITE_LDT_TICKET", "");
		// Empty entries from a leading or doubled ";" are passed to loadFavorite as well, and only
		// non-null results are kept.
		String[] prefixTab = store.split(";");

		for (String prefix : prefixTab) {
			FavoriteLDTTicket favoriteLDTTicket = loadFavorite(context, prefix);
			if (favoriteLDTTicket != null) {
				favorites.add(favoriteLDTTicket);
			}
		}
		return favorites;

	}

	/**
	 * Returns null when the cached ticket is missing or cannot be read, so callers must check for
	 * null.
	 */
	public static FavoriteLDTTicket loadFavorite(Context context, String prefix) {
		try {
			return FavoriteTicketCache.loadFavoriteTicket(context, prefix);
		} catch (FileNotFoundException | SerializationException | FatalException e) {
			return null;
		}
	}

	/**
	 * Determines if given ticket is favourite.
	 * 
	 * @param context
	 *            context of the activity
	 * @param favoriteLDTTicket
	 *            ticket to be tested
	 * @return true if ticket is favourite
	 */
	public static boolean isFavorite(Context context, FavoriteLDTTicket favoriteLDTTicket) {
		PreferenceStore preferenceStore = new EncryptedPreferenceStore(context);
		String store = preferenceStore.getString("FAVORITE_LDT_TICKET", "");
		if (containsPrefix(store, favoriteLDTTicket.getPrefix())) {
			return true;
		}
		return false;
	}

	public static boolean containsPrefix(String store, String prefix) {
		for (String entry : store.split(";", -1)) {
			if (entry.equals(prefix)) {
				return true;
			}
		}
		return false;
	}

	public static String removePrefix(String store, String prefix) {
		String[] entries = store.split(";", -1);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < entries.length; i++) {
			if (i > 0) {
				result.append(';');
			}
			if (!entries[i].equals(prefix)) {
				result.append(entries[i]);
			}
		}
		return result.toString();
	}

	/**
	 * Adds ticket to favourite tickets.
	 * 
	 * @param context
	 *            context of the activity
	 * @param favoriteLDTTicket
	 *            ticket to be added
	 */
	public static void addFavorite(Context context, FavoriteLDTTicket favoriteLDTTicket,
			ValueCompletionCallback callback) {
		PreferenceStore preferenceStore = new EncryptedPreferenceStore(context);
		String store = preferenceStore.getString("FAVORITE_LDT_TICKET", "");
		store += ";" + favoriteLDTTicket.getPrefix();
		// The preference string is written once saveFavoriteTicket has started the save on its
		// own thread; a failed write is reported through the callback's onComplete.
		FavoriteTicketCache.saveFavoriteTicket(context,
				favoriteLDTTicket.getPrefix(), favoriteLDTTicket, callback);
		preferenceStore.putString("FAVORITE_LDT_TICKET", store);

	}
}
