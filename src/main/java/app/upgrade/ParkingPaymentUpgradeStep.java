/*
 * When the new version is exactly 22, turns animations off in the encrypted preference store and
 * clears the static showHints flag for the running process.
 */
package app.upgrade;

import android.app.ProgressDialog;
import android.content.Context;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import pl.melsavo.app.utils.Constants;

public class ParkingPaymentUpgradeStep implements UpgradeRunner.UpgradeStep {
    public boolean isApplicable(int i, int i2) {
        return i2 == 22;
    }

    public void run(Context context, ProgressDialog progressDialog) {
        new EncryptedPreferenceStore(context).putBoolean(PreferenceStore.animationsEnabledKey, false);
        Constants.showHints = false;
    }
}
