/*
 * Wipes the app's local state and returns the user to LoginActivity. clearAppData empties the
 * default shared preferences, clears provider selections, deletes the melsavo.sqlite database and
 * every EncryptedFileStorage file, and removes three preference XML files by fixed path. It then
 * dismisses an optional progress dialog on the UI thread and calls restartToLogin, which logs out
 * and opens the login screen flagged for a new user.
 */
package app.maintenance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.File;

import app.persistence.UserSession;
import app.storage.EncryptedFileStorage;
import device.identity.SelectedProvidersStore;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.exceptions.FatalException;

public abstract class AppDataCleaner {
    public static void clearAppData(Context context, ProgressDialog progressDialog) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes to disk synchronously, so the preferences are already empty before the
        // files below are deleted.
        editor.commit();
        SelectedProvidersStore.clearSelections(context);
        context.deleteDatabase("melsavo.sqlite");
        new EncryptedFileStorage(context).deleteAllFiles();
        new File("/data/data/pl.melsavo.app/shared_prefs/SELECTED_PARKING_SERVICE_PROVIDERS.xml").delete();
        new File("/data/data/pl.melsavo.app/shared_prefs/SELECTED_PUBLIC_SERVICE_PROVIDERS.xml").delete();
        new File("/data/data/pl.melsavo.app/shared_prefs/pl.melsavo.app_preferences.xml").delete();
        // Dismissal is posted with runOnUiThread, so whenever a dialog is passed, context must be
        // an Activity.
        if (progressDialog != null) {
            ((Activity)context).runOnUiThread(() -> progressDialog.dismiss());
        }
        AppDataCleaner.restartToLogin(context);
    }

    /**
     * context must be an Activity, because it is cast to set the transition and to finish it. If
     * any step throws FatalException, the remaining steps are skipped and the method returns
     * normally.
     */
    public static void restartToLogin(Context context) {
        try {
            UserSession.logout(context);
            Intent intent = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
            int flags = 603979776;
            intent.setFlags(flags);
            intent.putExtra("LOG_IN_WITH_NEW_USER", true);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            ((Activity)context).finish();
            return;
        }
        catch (FatalException fatalException) {
            // empty catch block
        }
    }
}
