/*
 * Fetches user data for one ApiRequest through UserFetcher.fetchUserData, shows no progress
 * dialog, and reports the result to the inherited listener. The weakly held context gates only the
 * fetch and the error dialogs, so handleResult calls the listener even after the context is gone.
 */
package pl.melsavo.app.task;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.actions.UserFetcher;
import dialogs.DialogUtils;
import results.Result2;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.MelsavoTimeOutException;
import request.ApiRequest;

public class SingleRequestTask extends AbstractAsyncTask {

    private WeakReference contextRef;
    private ApiRequest request;
    /**
     * handleResult reads this field, not the Result2 value, to tell data from no data.
     */
    private Object result = null;

    public SingleRequestTask(Context context, ApiRequest request) {
        this.contextRef = new WeakReference(context);
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Result2 doInBackground(Object... args) {
        Context context = ((Context) this.contextRef.get());
        // A collected context skips the fetch but still returns TRUE with a null result, which
        // handleResult reports as onFailure(null).
        if (context != null) {
            try {
                UserFetcher fetcher = new UserFetcher(request);
                result = fetcher.fetchUserData(context);
            } catch (Exception e) {
                return new Result2(e);
            }
        }
        return new Result2(Boolean.TRUE);
    }

    protected void handleResult(Result2 result) {
        super.onPostExecute(result);
        if (result.getException() != null) {
            Exception exception = result.getException();
            Context context = (Context) this.contextRef.get();
            // Only the dialogs need the context; onFailure runs either way.
            if (context != null) {
                if (exception instanceof InternetConnectionException) {
                    DialogUtils.showNoInternetDialog(context);
                } else if (exception instanceof MelsavoTimeOutException) {
                    DialogUtils.showTimeoutDialog(context);
                } else {
                    notifyError(exception, context, NotificationType.DIALOG_WITH_FINISH);
                }
            }
            listener.onFailure(exception);
        }else if(this.result == null) {
            listener.onFailure(null);
        }else if (((Boolean) result.getValue()).booleanValue()) {
            if(listener != null && this.result != null)
                listener.onSuccess(this.result);
            else if(listener != null)
                listener.onEmpty();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Result2) result);
    }
}
