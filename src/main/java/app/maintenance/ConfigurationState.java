/*
 * Reads and writes an integer configuration state, stored encrypted under
 * PreferenceStore.configurationStateKey. A missing or undecryptable value reads as stateZero.
 * isStateOne and isStateTwo compare the stored value with stateOne and stateTwo, and setStateOne
 * writes stateOne.
 */
package app.maintenance;

import android.content.Context;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

public abstract class ConfigurationState {
    public static int getConfigurationState(Context context) {
        return new EncryptedPreferenceStore(context).getInt(PreferenceStore.configurationStateKey, PreferenceStore.stateZero);
    }

    public static boolean isStateTwo(Context context) {
        return PreferenceStore.stateTwo == ConfigurationState.getConfigurationState(context);
    }

    public static boolean isStateOne(Context context) {
        return PreferenceStore.stateOne == ConfigurationState.getConfigurationState(context);
    }

    public static void setConfigurationState(Context context, int state) {
        new EncryptedPreferenceStore(context).putInt(PreferenceStore.configurationStateKey, state);
    }

    public static void setStateOne(Context context) {
        ConfigurationState.setConfigurationState(context, PreferenceStore.stateOne);
    }
}
