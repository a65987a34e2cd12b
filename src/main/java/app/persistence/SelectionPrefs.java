/*
 * Saves and loads a selected id and a selected code in an encrypted preference store. The id is
 * kept as a plain int and the code as a string under a second key.
 */
package app.persistence;

import android.content.Context;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

public abstract class SelectionPrefs {
    public static int loadSelectionId(Context context){
        PreferenceStore prefStore = new EncryptedPreferenceStore(context);
        int ID = prefStore.getPlainInt(PreferenceStore.encryptKey, -1);
        // When nothing is stored under the id key, the getter returns its default of -1, so the
        // plain int under the code's key is tried next. If both are absent, -1 is returned.
        if(ID == -1){
            ID = prefStore.getPlainInt(PreferenceStore.handleCounterKey, -1);
        }
        return ID;
    }

    public static String loadSelectionCode(Context context){
        PreferenceStore prefStore = new EncryptedPreferenceStore(context);
        return prefStore.getString(PreferenceStore.handleCounterKey, "0");
    }

    public static void saveSelectionId(Context context, int selectedID){
        PreferenceStore prefStore = new EncryptedPreferenceStore(context);
        prefStore.putPlainInt(PreferenceStore.encryptKey, selectedID);
    }

    public static void saveSelectionCode(Context context, String selectedCode){
        PreferenceStore prefStore = new EncryptedPreferenceStore(context);
        prefStore.putString(PreferenceStore.handleCounterKey, selectedCode);
    }
}
