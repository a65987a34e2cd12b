/*
 * Fetches user data for a list of ApiRequests one after another through UserFetcher and hands the
 * gathered list to the inherited listener. onPreExecute shows a progress dialog unless the task is
 * suspended. doInBackground fills the shared results list, and handleResult dismisses the dialog,
 * shows a dialog that matches any exception and picks the listener callback. The context is held
 * weakly, so each step reads it again and skips its work once it has been collected.
 */
package pl.melsavo.app.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.actions.UserFetcher;
import app.support.Log2;
import dialogs.DialogUtils;
import results.Result2;
import request.ApiRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.MelsavoTimeOutException;
import pl.melsavo.app.exceptions.NullObjectFetchedException;
import pl.melsavo.app.exceptions.UnknownException;

public class BatchRequestTask extends AbstractAsyncTask {

    public static final String logTag = "d";

    private String toastMessage;
    /**
     * Held weakly so a pending task does not keep the context alive; getString and every callback
     * fetch it afresh.
     */
    private WeakReference contextRef;
    protected List requests;
    /**
     * Filled in request order by doInBackground; handleResult compares its size with requests to
     * detect an incomplete batch.
     */
    private List results = new ArrayList();
    private ProgressDialog progressDialog;
    private String message = "";

    public BatchRequestTask(Context context, List requests) {
        this.contextRef = new WeakReference(context);
        this.requests = requests;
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
                // The first failing request aborts the whole batch: results already added stay in
                // the list, but the returned Result2 carries only the exception.
                for (ApiRequest request : (List<ApiRequest>) this.requests) {
                    UserFetcher fetcher = new UserFetcher(request);
                    this.results.add(fetcher.fetchUserDataById(context));
                }
            } catch (Exception e) {
                Log2.logError(logTag, "Cannot process operation", e);
                return new Result2(e);
            }
        }
        // A collected context skips the loop and leaves results empty; handleResult then does
        // nothing either, because the weak reference stays cleared.
        Result2 result = new Result2(Boolean.TRUE);
        result.setValue(this.results);
        return result;
    }

    protected void handleResult(Result2 result) {
        super.onPostExecute(result);
        // Dismissed only while showing and not suspended, the same suspended condition under which
        // onPreExecute creates it.
        if (this.progressDialog != null && !isSuspended() && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        Context context = (Context) this.contextRef.get();
        if (context != null) {
            if (result.getException() != null) {
                Exception exception = result.getException();
                // Connection and timeout failures get their own dialogs, and anything else goes
                // through notifyError with DIALOG_WITH_FINISH; in all three cases the listener
                // then hears onFailure.
                if (exception instanceof InternetConnectionException) {
                    DialogUtils.showNoInternetDialog(context);
                } else if (exception instanceof MelsavoTimeOutException) {
                    DialogUtils.showTimeoutDialog(context);
                } else {
                    this.notifyError(exception, context, NotificationType.DIALOG_WITH_FINISH);
                }
                this.listener.onFailure(exception);
            } else if (this.results.size() != this.requests.size()) {
                this.notifyError(new NullObjectFetchedException("NULL_OBJECT_FETCHED"), context, NotificationType.DIALOG_WITH_FINISH);
            } else if (((Boolean) result.getValue()).booleanValue()) {
                if (this.toastMessage != null && this.results.size() == this.requests.size()) {
                    DialogUtils.showToast(context, this.toastMessage, 0);
                }
                if (this.listener != null && this.results.size() == this.requests.size()) {
                    this.listener.onSuccess(this.results);
                } else if (this.listener != null){
                    this.listener.onEmpty();
                }
            } else {
                DialogUtils.showUnknownErrorDialog(context);
                this.listener.onFailure(new UnknownException("UNKNOWN_EXCEPTION"));
            }
        }
    }


    /**
     * Resolved at call time, so it must run before onPreExecute for the text to reach the dialog;
     * it gives an empty string once the context is gone.
     */
    public void setMessageRes(int message) {
        this.message = this.getString(message);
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
        if (context != null && !isSuspended()) {
            // The two boolean arguments make the dialog indeterminate and not cancelable by the
            // user.
            this.progressDialog = ProgressDialog.show(context, this.getString(R.string.please_wait), this.message, true, false);
        }
    }
}
