/*
 * Compares a stored version number with the fixed value 3 returned by defaultVersion and acts when
 * they differ. On first read, getSavedVersion stores that default, so a fresh install reads back
 * 3. checkUpgrade clears all app data and queues a message for the user when the default is at
 * least 9 and the saved value is below 9; otherwise it overwrites the saved value with the
 * default.
 */
package app.maintenance;

import android.content.Context;

import app.persistence.MessageQueue;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.MessageForUser;

public class VersionUpgradeChecker {
    private static int defaultVersion() {
        return 3;
    }

    public static int getSavedVersion(Context context) {
        // -1 marks a value that is absent or could not be decrypted.
        int version = new EncryptedPreferenceStore(context).getInt(PreferenceStore.osVersionKey, -1);
        if (version == -1) {
            version = VersionUpgradeChecker.defaultVersion();
            VersionUpgradeChecker.saveVersion(context, version);
        }
        return version;
    }

    public static void saveVersion(Context context, int version) {
        new EncryptedPreferenceStore(context).putInt(PreferenceStore.osVersionKey, version);
    }

    public void checkUpgrade(Context context) {
        if (VersionUpgradeChecker.defaultVersion() != VersionUpgradeChecker.getSavedVersion(context)) {
            if (VersionUpgradeChecker.defaultVersion() >= 9 && VersionUpgradeChecker.getSavedVersion(context) < 9) {
                AppDataCleaner.clearAppData(context, null);
                MessageForUser messageForUser = new MessageForUser(R.string.msg_applicationClearedAfterSystemUpgrade_title, R.string.msg_applicationClearedAfterSystemUpgrade_content);
                MessageQueue.enqueueMessage(messageForUser);
            } else {
                VersionUpgradeChecker.saveVersion(context, VersionUpgradeChecker.defaultVersion());
            }
        }
    }
}
