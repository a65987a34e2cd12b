/*
 * Requests fresh AccountData from the server through DataSyncManager, showing the updating-data
 * message with the flag set to true, and passes the outcome to the caller's callback.
 */
package app.actions;

import android.app.Activity;

import request.GetAccountDataRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.AccountData;

import app.callback.ResultCallback;
import sync.DataSyncManager;

public abstract class AccountDataUpdater {
    public static void updateAccountData(Activity activity, ResultCallback callback) {
        DataSyncManager.runRequestWithFlag(AccountData.class, activity, new GetAccountDataRequest(), R.string.faud_updatign_data, true, callback);
    }
}
