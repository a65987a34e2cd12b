/*
 * Passes no data to the listener: a failure brings onFailure with the exception, and success
 * brings onEmpty. The dialog created in onPreExecute is also handed to UpgradeRunner during the
 * background step, and handleResult or onCancelled dismisses it. Each step first checks the weakly
 * held context and skips its work once the context is gone.
 */
package pl.melsavo.app.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

import app.maintenance.VersionUpgradeChecker;
import dialogs.DialogUtils;
import results.Result2;
import app.upgrade.UpgradeRunner;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.InternetConnectionException;

/**
 * Runs the version upgrade check and then UpgradeRunner behind a progress dialog.
 */
public class IntegrationTask extends AbstractAsyncTask {

    private WeakReference contextRef;
    private ProgressDialog progressDialog;

    public IntegrationTask(Context context) {
        this.contextRef = new WeakReference(context);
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
        Context context = ((Context) this.contextRef.get());
        if (context != null) {
            try {
                // The checker runs first; if it throws, UpgradeRunner is never built and the
                // exception is returned.
                new VersionUpgradeChecker().checkUpgrade(context);
                // Receives the dialog from onPreExecute, which is null if the context was already
                // gone at that point.
                UpgradeRunner integrationRunner = new UpgradeRunner(progressDialog);
                integrationRunner.run(context);
            } catch (Exception e) {
                return new Result2(e);
            }
        }
        return new Result2(Boolean.TRUE);
    }

    protected void handleResult(Result2 result) {
        super.onPostExecute(result);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Context context = (Context) this.contextRef.get();
        if (context != null) {
            if (result.getException() != null) {
                Exception e = result.getException();
                // Only a lost connection has its own dialog; timeouts and every other error go
                // through notifyError with DIALOG_WITH_FINISH.
                if (e instanceof InternetConnectionException) {
                    DialogUtils.showNoInternetDialog(context);
                } else {
                    notifyError(e, context, NotificationType.DIALOG_WITH_FINISH);
                }
                this.listener.onFailure(e);
            } else if (((Boolean) result.getValue()).booleanValue()) {
                // Success carries no value, so onEmpty serves as the success callback here.
                this.listener.onEmpty();
            }
        }

    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Result2) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            // Shown whenever the context is alive, because this task has no suspended check.
            this.progressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.integration_title), true, false);
        }

    }
}
