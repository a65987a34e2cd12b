/*
 * For a new version of 25 or higher, initializes the app language through LocaleUtils; the
 * progress dialog is unused.
 */
package app.upgrade;

import android.app.ProgressDialog;
import android.content.Context;

import app.support.LocaleUtils;

public class PaymentUpgradeStep implements UpgradeRunner.UpgradeStep {
    public boolean isApplicable(int i, int i2) {
        return i2 >= 25;
    }

    public void run(Context context, ProgressDialog progressDialog) {
        LocaleUtils.initLanguage(context);
    }
}
