/*
 * Moves two banking preferences from the default SharedPreferences into the encrypted preference
 * store, updating the progress dialog's message before and after. The values are copied only when
 * at least one legacy key exists, and both legacy keys are removed afterwards.
 */
package app.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import pl.melsavo.app.R;

public class BankDataUpgradeStep implements UpgradeRunner.UpgradeStep {
    /**
     * Legacy key names in the default SharedPreferences; the encrypted store uses the
     * PreferenceStore constants instead.
     */
    private String bankDataKey = "SAVE_BANK_DATA";
    private String mobileLayoutKey = "MOBILE_LAYOUT";

    /**
     * run overwrites these with the legacy values; its getBoolean fallbacks are the same, false
     * and true.
     */
    boolean saveBankData = false;
    boolean mobileLayout = true;

    public boolean isApplicable(int i, int i2) {
        // Runs on every upgrade. Once the old keys are gone, a later run leaves the encrypted store
        // as it is.
        return i < i2;
    }

    public void run(Context context, ProgressDialog progressDialog) {
        String string = context.getString(R.string.upgrade_banking_preferences);
        // The cast throws ClassCastException unless the context is an Activity, which is needed
        // for runOnUiThread.
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> progressDialog.setMessage(string));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.saveBankData = sharedPreferences.getBoolean(this.bankDataKey, false);
        this.mobileLayout = sharedPreferences.getBoolean(this.mobileLayoutKey, true);

        PreferenceStore encryptedPreferenceStore = new EncryptedPreferenceStore(context);
        // If only one legacy key exists, the other is still written with its fallback. For
        // example, only SAVE_BANK_DATA=true gives saveBankData true and mobile layout true.
        if (sharedPreferences.contains(this.bankDataKey) || sharedPreferences.contains(this.mobileLayoutKey)) {
            encryptedPreferenceStore.putBoolean(PreferenceStore.saveBankDataKey, this.saveBankData);
            encryptedPreferenceStore.putBoolean(PreferenceStore.bankMobileLayoutKey, this.mobileLayout);
        }

        // Removal happens even when nothing was copied; commit writes synchronously before the
        // step goes on.
        sharedPreferences.edit().remove(this.bankDataKey).commit();
        sharedPreferences.edit().remove(this.mobileLayoutKey).commit();

        String string2 = context.getString(R.string.msg_user_data_refreshing);
        activity.runOnUiThread(() -> progressDialog.setMessage(string2));
    }
}
