/*
 * Whenever the new version is 26 or higher, reloads tickets in the background with an empty
 * completion callback; the progress dialog is not touched.
 */
package app.upgrade;

import android.app.ProgressDialog;
import android.content.Context;

import app.actions.TicketSyncHelper;

public class ChannelUpgradeStep implements UpgradeRunner.UpgradeStep {
    public boolean isApplicable(int i, int i2) {
        return i2 >= 26;
    }

    public void run(Context context, ProgressDialog progressDialog) {
        TicketSyncHelper.reloadTicketsInBackground(context, () -> { });
    }
}
