/*
 * Fetches data for one ApiRequest through UserFetcher.fetchDefaultData while the given View stays
 * disabled, then reports the fetched object to the inherited listener. View and context are both
 * held weakly. The view is enabled again in handleResult or onCancelled, and a progress dialog is
 * shown unless the task is suspended. A null result is not an error here: the listener gets
 * onEmpty.
 */
package pl.melsavo.app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

import app.actions.UserFetcher;
import dialogs.DialogUtils;
import results.Result2;
import request.ApiRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.MelsavoTimeOutException;
import pl.melsavo.app.exceptions.UnknownException;

public class ViewRequestTask extends AbstractAsyncTask {

    /**
     * Weak so the pending task does not keep the view alive; a view that has been collected is
     * simply not enabled again.
     */
    private WeakReference viewRef;
    private WeakReference contextRef;
    private String message = "";
    private ApiRequest request;
    private String toastMessage;
    private ProgressDialog progressDialog;
    private Object result = null;

    public ViewRequestTask(Context context, ApiRequest request, View view) {
        this.contextRef = new WeakReference(context);
        this.viewRef = new WeakReference(view);
        this.request = request;
        // Disabled when the task is built, not when it starts; handleResult or onCancelled enables it again.
        if (view != null) {
            view.setEnabled(false);
        }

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
                UserFetcher fetcher = new UserFetcher(this.request);
                // May be null, in which case handleResult calls onEmpty instead of onSuccess.
                this.result = fetcher.fetchDefaultData(context);
            } catch (Exception e) {
                return new Result2(e);
            }
        }
        return new Result2(Boolean.TRUE);
    }

    protected void handleResult(Result2 result) {
        super.onPostExecute(result);
        View view = (View) this.viewRef.get();
        if (view != null) {
            // Enabled first and outside the context check, so the view comes back even when the
            // context is gone.
            view.setEnabled(true);
        }

        Context context = (Context) this.contextRef.get();
        if (context != null) {
            // Connection and timeout errors get dedicated dialogs and the rest use notifyError; in
            // every case the listener then hears onFailure.
            if (result.getException() != null) {
                Exception exception = result.getException();
                if (exception instanceof InternetConnectionException) {
                    DialogUtils.showNoInternetDialog(context);
                } else if (exception instanceof MelsavoTimeOutException) {
                    DialogUtils.showTimeoutDialog(context);
                } else {
                    notifyError(exception, context, NotificationType.DIALOG_WITH_FINISH);
                }
                this.listener.onFailure(exception);
            } else if (((Boolean) result.getValue()).booleanValue()) {
                // The toast appears on every success, whether or not data came back.
                if (this.toastMessage != null) {
                    DialogUtils.showToast(context, this.toastMessage, 0);
                }
                if(listener != null) {
                    if (this.result != null) {
                        this.listener.onSuccess(this.result);
                    } else {
                        this.listener.onEmpty();
                    }
                }
            } else {
                DialogUtils.showUnknownErrorDialog(context);
                this.listener.onFailure(new UnknownException("UNKNOWN_EXCEPTION"));
            }
        }

        // Dismissed after the listener calls, and only when not suspended, the same condition
        // under which onPreExecute creates the dialog.
        if (this.progressDialog != null && !isSuspended()) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * Both resource setters resolve the text at call time through the context and give empty
     * strings once it is gone; call them before execute.
     */
    public void setToastMessageRes(int message) {
        this.toastMessage = this.getString(message);
    }

    public void setMessageRes(int message) {
        this.message = this.getString(message);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.setEnabled(true);
        }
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
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            // The base onPreExecute runs only while the context is alive, and so does the dialog.
            super.onPreExecute();
            if (!isSuspended()) {
                // Indeterminate and not cancelable; the message stays empty unless setMessageRes
                // ran first.
                this.progressDialog = ProgressDialog.show(context, this.getString(R.string.please_wait), this.message, true, false);
            }
        }

    }
}
