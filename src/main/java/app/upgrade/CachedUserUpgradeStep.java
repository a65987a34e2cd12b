/*
 * Migrates a User serialized in the encrypted file cache.db into a user session and then deletes
 * the file. A failed load gives null and skips the migration. If creating the session throws
 * FatalException, the file is kept and the step ends quietly. The progress message is updated
 * either way.
 */
package app.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;

import app.persistence.UserSession;
import app.serialization.ObjectSerializer;
import app.storage.EncryptedFileStorage;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.model.pojo.User;

public class CachedUserUpgradeStep implements UpgradeRunner.UpgradeStep {
    /**
     * Returns null when reading or deserializing throws FatalException or IOException, so run
     * treats a broken file like a missing one.
     */
    private User loadCachedUser(Context context) {
        EncryptedFileStorage encryptedFileStorage = new EncryptedFileStorage(context);
        try {
            return (User) ObjectSerializer.getInstance().deserialize(encryptedFileStorage.loadBytes("cache.db"));
        } catch (FatalException e) {
            return null;
        } catch (IOException e2) {
            return null;
        }
    }

    public boolean isApplicable(int i, int i2) {
        return i < i2;
    }

    public void run(Context context, ProgressDialog progressDialog) {
        String string = context.getString(R.string.upgrade_user_data);
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> progressDialog.setMessage(string));
        User loadCachedUser = loadCachedUser(context);
        if (loadCachedUser != null) {
            try {
                UserSession.createUser(context, loadCachedUser.getUsername(), loadCachedUser.getPassword(), loadCachedUser.gettId());
                // Deleted only after createUser returns, so a failed migration leaves cache.db in
                // place.
                context.deleteFile("cache.db");
            } catch (FatalException e) {
            }
        }
        String string2 = context.getString(R.string.msg_user_data_refreshing);
        activity.runOnUiThread(() -> progressDialog.setMessage(string2));
    }
}
