/*
 * A static lastUpdate timestamp, shared by all instances, limits the progress dialog to the first
 * run of each day. The constructor compares it with today, onPreExecute shows the dialog only when
 * it is not today, and handleResult stamps it afterwards. doInBackground still fetches and applies
 * server info on every run. On success the listener hears onEmpty; on failure handleResult itself
 * does not call it.
 */
package pl.melsavo.app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import app.actions.ServerInfoSync;
import dialogs.DialogUtils;
import results.Result2;

import java.lang.ref.WeakReference;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.MelsavoTimeOutException;
import pl.melsavo.app.model.pojo.server.ServerInfo;
import pl.melsavo.app.utils.Constants;

/**
 * Fetches server info and updates transport and parking areas. On first run it also stores the
 * JaltaVik flag and initialises storage.
 */
public class ServerInfoUpdateTask extends AbstractAsyncTask {

    /**
     * Starts at 0, which is never today, so the first task in the process shows the dialog.
     */
    private static long lastUpdate;
    private WeakReference contextRef;
    private ProgressDialog progressDialog;
    private boolean needsUpdate;

    public ServerInfoUpdateTask(Context context) {
        this.contextRef = new WeakReference(context);
        // Fixed at construction, so a task built on one day and run after midnight keeps the
        // earlier decision.
        needsUpdate = !DateUtils.isToday(lastUpdate);
    }

    private String getString(int id) {
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            return context.getResources().getString(id);
        }
        return "";

    }

    @Override
    protected Result2 doInBackground(Object... args) {
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            try {
                ServerInfo info = ServerInfoSync.fetchServerInfo(context);
                // When info is null, an error message is posted to the activity's UI thread, but
                // the code still falls through to the TRUE result, which handleResult treats as
                // success.
                if (info != null) {
                    // Only an explicit false opens the Rodo screen; null is ignored, and the
                    // screen opens only when the context is a MainMenuActivity.
                    if(info.getRodoAgreed() != null && !info.getRodoAgreed() && context instanceof MainMenuActivity)
                        ((MainMenuActivity)context).openRodoScreen();
                    ServerInfoSync.updateTransportAreas(context, info);
                    ServerInfoSync.updateParkingAreas(context, info);
                    // On first run the flag is written to a private preferences file, with null
                    // stored as false, and storage is initialised after it.
                    if(Constants.firstRun) {
                        SharedPreferences preferences = context.getSharedPreferences("JaltaVikEnabled", Context.MODE_PRIVATE);
                        Boolean b = info.getJaltaVikEnabled();
                        if(b == null)
                            b = false;
                        preferences.edit().putBoolean("JaltaVikEnabled", b).apply();
                        ServerInfoSync.initStorage(context);
                    }
                } else if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> DialogUtils.showErrorMessage(context, R.string.missing_data_general_error));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return new Result2(exception);
            }
        }
        return new Result2(Boolean.TRUE);
    }

    protected void handleResult(Result2 result) {
        super.onPostExecute(result);
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            Exception exception;
            if (result.getException() != null) {
                exception = result.getException();
                if (exception instanceof InternetConnectionException) {
                    DialogUtils.showNoInternetDialog(context);
                } else if (exception instanceof MelsavoTimeOutException) {
                    DialogUtils.showTimeoutDialog(context);
                } else {
                    this.notifyError(exception, context, NotificationType.DIALOG_WITH_FINISH);
                }
            } else {
                // Stamped on every success, including the null-ServerInfo case.
                MainMenuActivity.lastRunTimes[0] = System.currentTimeMillis();
                if (this.listener != null) {
                    this.listener.onEmpty();
                }
            }
        }

        // Outside the context check, so lastUpdate moves even after a failure or a collected
        // context; later runs that day skip both the dialog and this stamp.
        if (needsUpdate) {
            lastUpdate = System.currentTimeMillis();
        }

        if(progressDialog != null) {
            // Closed after the result dialogs are shown; a failure to dismiss is swallowed.
            try {
                progressDialog.dismiss();
            }catch (Exception e) {}
        }
    }

    @Override
    protected void onCancelled() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Result2) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Context context = (Context) this.contextRef.get();
        if (context != null && needsUpdate) {
            progressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.msg_update_server_info), true, false);
        }
    }
}
