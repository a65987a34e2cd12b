/*
 * Drives the app upgrade. When the device identifiers report that an upgrade is due, each step
 * from createSteps is asked whether it applies to the stored and current versions. Applicable
 * steps run in list order, and the stored version is updated afterwards. The steps share only the
 * context and the progress dialog given to the constructor. Two small steps are inner classes, so
 * creating them needs a runner instance.
 */
package app.upgrade;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.persistence.AccountPrefs;
import app.persistence.MessageQueue;
import app.persistence.UserSession;
import device.identity.DeviceIdentifiers;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.MessageForUser;
import pl.melsavo.app.model.pojo.User;

public class UpgradeRunner {
    private ProgressDialog progressDialog;

    public UpgradeRunner(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Runs the steps from the stored to the current app version, then stores the current one.
     */
    public void run(Context context) {
        if (DeviceIdentifiers.needsUpgrade(context)) {
            runUpgrades(context, DeviceIdentifiers.getStoredVersion(context), DeviceIdentifiers.getCurrentVersion(context), progressDialog);
            // The stored version is updated only after runUpgrades returns, so a step that throws
            // leaves it unchanged and the upgrade runs again on the next call.
            DeviceIdentifiers.updateStoredVersion(context);
        }
    }

    /**
     * isApplicable receives the old version and then the new one; run does the work and may change
     * the dialog's message.
     */
    interface UpgradeStep {
        boolean isApplicable(int oldVersion, int newVersion);

        void run(Context context, ProgressDialog progressDialog);
    }

    /**
     * A fresh list is built on each call. For old version 2 and new version 30, every step here
     * applies except ParkingPaymentUpgradeStep, which needs a new version of exactly 22.
     */
    private List createSteps() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new UserRefreshUpgradeStep());
        arrayList.add(new ParkingClearedUpgradeStep());
        arrayList.add(new CachedUserUpgradeStep());
        arrayList.add(new BankDataUpgradeStep());
        arrayList.add(new ParkingPaymentUpgradeStep());
        arrayList.add(new HistorySortUpgradeStep());
        arrayList.add(new PaymentUpgradeStep());
        arrayList.add(new ChannelUpgradeStep());
        arrayList.add(new ProtocolUpgradeStep());
        return arrayList;
    }

    public void runUpgrades(Context context, int oldVersion, int newVersion, ProgressDialog progressDialog) {
        // Unchecked cast of the raw list; createSteps adds only UpgradeStep instances.
        for (UpgradeStep step : (List<UpgradeStep>) createSteps()) {
            if (step.isApplicable(oldVersion, newVersion)) {
                step.run(context, progressDialog);
            }
        }
    }

    class UserRefreshUpgradeStep implements UpgradeStep {
        @Override
        public boolean isApplicable(int oldVersion, int newVersion) {
            return oldVersion <= 2 && newVersion >= 3;
        }

        @Override
        public void run(Context context, ProgressDialog progressDialog) {
            User user;
            try {
                // No user, or any exception while loading it, ends the step quietly.
                user = UserSession.getUser(context);
                if (user == null) {
                    return;
                }
            }
            catch(Exception exception) {
                return;
            }

            // Stores the user's username as the account number.
            AccountPrefs.saveAccountNumber(context, user.getUsername());
        }
    }

    class ParkingClearedUpgradeStep implements UpgradeStep {
        @Override
        public boolean isApplicable(int oldVersion, int newVersion) {
            return oldVersion <= 3 && newVersion >= 4;
        }

        @Override
        public void run(Context context, ProgressDialog progressDialog) {
            // Only queues a notice built from title and content string resources; no parking data
            // is touched here.
            MessageQueue.enqueueMessage(new MessageForUser(R.string.msg_applicationClearedParkings_title, R.string.msg_applicationClearedParkings_content));
        }
    }
}
