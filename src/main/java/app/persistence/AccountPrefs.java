/*
 * Reads and writes the account number, and resets a counter, through a new encrypted preference
 * store on each call. It also builds a broadcast action name from a language suffix.
 */
package app.persistence;

import android.content.Context;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import app.support.LocaleUtils;

public abstract class AccountPrefs {
    /**
     * The language suffix is appended once, when the class loads, so this name does not change for
     * the rest of the process.
     */
    public static final String balanceUpdatedAction = "pl.melsavo.ACTION_UPDATED_ACCOUNT_BALANCE_" + LocaleUtils.getLanguageSuffix();

    public static String loadAccountNumber(Context context){
        PreferenceStore prefStore = new EncryptedPreferenceStore(context);
        return prefStore.getString(PreferenceStore.usernameKey, null);
    }

    public static void saveAccountNumber(Context context, String accountNumber){
        PreferenceStore prefStore = new EncryptedPreferenceStore(context);
        prefStore.putString(PreferenceStore.usernameKey, accountNumber);
    }

    public static void resetBalance(Context context){
        PreferenceStore prefStore = new EncryptedPreferenceStore(context);
        prefStore.putInt(PreferenceStore.counterKey, 0);
    }
}
