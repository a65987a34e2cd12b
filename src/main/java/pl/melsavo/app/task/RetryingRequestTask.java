/*
 * Sends one ApiRequest through UserFetcher, retries attempts that fail, and reports the fetched
 * object through a ResultListener. Callers first chain the setters, retry rules and exception
 * listeners, then call executeWithListener or executeWithCallback. setOperationListener wraps the
 * ResultListener in the inherited TaskListener, which handleResult drives. doInBackground rewrites
 * retryCount and retryDelay as rules fire, so once a run starts these fields hold its current
 * state, not the configured values.
 */
package pl.melsavo.app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import results.ExceptionListener;
import results.Result2;
import results.ResultListener;

import app.actions.UserFetcher;
import app.support.Log2;
import dialogs.DialogUtils;
import request.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.MelsavoResponseException;
import pl.melsavo.app.exceptions.MelsavoTimeOutException;
import pl.melsavo.app.exceptions.NullObjectFetchedException;
import pl.melsavo.app.exceptions.UnknownException;

public class RetryingRequestTask extends AbstractAsyncTask {
    public static final String logTag = "c";

    private String toastMessage;
    private WeakReference contextRef;
    protected ApiRequest request;
    private ProgressDialog progressDialog;

    /**
     * Checked in insertion order on the first server error; several rules with the same code all
     * apply.
     */
    private List retryRules = new ArrayList();
    /**
     * Maps an error code to the ExceptionListener that takes over for it; registering the same
     * code again replaces the earlier listener.
     */
    private Map exceptionListeners = new HashMap();

    private String message = "";
    /**
     * Last fetched object; stays null when every attempt failed or the context was gone.
     */
    private Object result = null;
    /**
     * Slept before every attempt, including the first, so a nonzero value delays even a request
     * that succeeds at once.
     */
    private long retryDelay = 0L;
    /**
     * Total attempts, not extra retries: the default 1 means a single try.
     */
    private int retryCount = 1;

    public RetryingRequestTask(Context context, ApiRequest request) {
        this.contextRef = new WeakReference(context);
        this.request = request;
    }

    public static ProgressDialog createDefaultProgressDialog(Context context) {
        return ProgressDialog.show(context, context.getString(R.string.please_wait),
                context.getString(R.string.checking_amount), true, false);
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        return ProgressDialog.show(context, context.getString(R.string.please_wait), message, true, false);
    }

    /**
     * Falls back to the checking_amount text when no message was set; progressDialog is assigned
     * only when the posted runnable runs.
     */
    private void showProgressOnMainThread() {
        if (this.message == null || this.message.isEmpty()) {
            this.message = getString(R.string.checking_amount);
        }
        final Context context = (Context) this.contextRef.get();
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(() -> showProgressDialog(context));
        }
    }

    private String getString(int id) {
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            return context.getResources().getString(id);
        }
        return "";

    }

    /**
     * A MelsavoResponseException with a registered code reaches only its ExceptionListener;
     * everything else reaches the caller's ResultListener.
     */
    private void dispatchException(ResultListener listener, Object result, Exception exception) {
        // A success arrives with a null exception, which fails the instanceof test and so reaches
        // the ResultListener.
        if (exception instanceof MelsavoResponseException && exceptionListeners.containsKey(((MelsavoResponseException) exception).getExceptionCode())) {
            ((ExceptionListener) exceptionListeners.get(((MelsavoResponseException) exception).getExceptionCode())).onException(exception);
        } else {
            listener.onResult(result, exception);
        }
    }

    private void showProgressDialog(Context context) {
        // Any failure while showing is swallowed and progressDialog keeps its old value, so the
        // request still runs without a dialog.
        try {
            this.progressDialog = ProgressDialog.show(context, getString(R.string.please_wait), this.message, true, false);
        } catch (Exception e) {
        }
    }

    @Override
    protected Result2 doInBackground(Object... args) {
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            int currentRetry = 0;
            // Makes rules apply only to the first MelsavoResponseException; later error codes
            // change neither count nor delay.
            boolean retryChecked = false;

            while (currentRetry < this.retryCount) {
                try {
                    Log2.logInfo(logTag, "Trying send request... (" + currentRetry + "/" + this.retryCount + ")");
                    // Runs before each attempt, so a delay set by a rule applies from the next
                    // attempt on.
                    Thread.sleep(this.retryDelay);
                    UserFetcher fetcher = new UserFetcher(this.request);
                    this.result = fetcher.fetchUserDataById(context);
                    Log2.logInfo(logTag, "Success: " + this.result);
                    break;
                } catch (Exception e) {
                    // Rules matching the first server error code add attempts and set the delay
                    if (!retryChecked && e instanceof MelsavoResponseException) {
                        int code = ((MelsavoResponseException) e).getExceptionCode();

                        // Example: retryCount 1 and a rule with code 7, increment 2 and delay 500.
                        // Attempt 0 fails with code 7, so retryCount becomes 3 and retryDelay 500.
                        // Attempts 1 and 2 each wait 500 ms, and a third failure returns its
                        // exception.
                        for (RetryingRequestTask.RetryRule rule : (List<RetryingRequestTask.RetryRule>) this.retryRules) {
                            if (rule.errorCode == code) {
                                this.retryCount += rule.getRetryIncrement();
                                this.retryDelay = rule.getDelay();
                                // The loop does not stop at the first match, so the increments of
                                // all matching rules add up and the last match sets the delay.
                                retryChecked = true;
                            }
                        }
                    }
                    // Tested after the rules ran, so a rule can still extend a run whose failing
                    // attempt would otherwise have been the last.
                    if (currentRetry == retryCount - 1) {
                        Log2.logError(logTag, "Cannot process operation", e);
                        return new Result2(e);
                    } else {
                        Log2.logInfo(logTag, "Retrying... (" + currentRetry + "/" + this.retryCount + ")");
                        ++currentRetry;
                    }
                }
            }
        }
        // Reached with result still null when retryCount is zero or less; handleResult reports
        // that as NullObjectFetchedException.
        Result2 result = new Result2(Boolean.TRUE);
        result.setValue(this.result);
        return result;
    }

    /**
     * Marks the task suspended, so onPreExecute shows no dialog and handleResult does not dismiss
     * one.
     */
    public RetryingRequestTask withProgress() {
        this.setSuspended(true);
        return this;
    }

    /**
     * Only clears the inherited showErrors flag; whether a dialog appears still depends on the
     * suspended flag.
     */
    public RetryingRequestTask withoutProgress() {
        this.showErrors = false;
        return this;
    }

    public RetryingRequestTask addExceptionListener(int errorCode, ExceptionListener listener) {
        this.exceptionListeners.put(errorCode, listener);
        return this;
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
        if (!isSuspended()) {
            showProgressOnMainThread();
        }
    }

    protected void handleResult(Result2 result) {
        super.onPostExecute(result);
        if (this.progressDialog != null && !isSuspended() && progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        Context context = (Context) this.contextRef.get();
        if (context != null) {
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
            } else if (this.result == null) {
                this.notifyError(new NullObjectFetchedException("NULL_OBJECT_FETCHED"), context, NotificationType.DIALOG_WITH_FINISH);
            } else if (((Boolean) result.getValue()).booleanValue()) {
                if (this.toastMessage != null && this.result != null) {
                    DialogUtils.showToast(context, this.toastMessage, 0);
                }
                if (listener != null && this.result != null) {
                    listener.onSuccess(this.result);
                } else if (listener != null) {
                    listener.onEmpty();
                }
            } else {
                DialogUtils.showUnknownErrorDialog(context);
                this.listener.onFailure(new UnknownException("UNKNOWN_EXCEPTION"));
            }
        }
    }

    /**
     * Rules act only on MelsavoResponseException codes. The increment is added to retryCount and
     * the delay replaces retryDelay.
     */
    public RetryingRequestTask addRetryRule(int errorCode, int increment, long delay) {
        this.retryRules.add(new RetryingRequestTask.RetryRule(errorCode, increment, delay));
        return this;
    }

    /**
     * Installs the adapter before execute so that handleResult finds it; its results and errors
     * pass through dispatchException.
     */
    public void executeWithListener(final ResultListener listener) {
        this.setOperationListener((result, exception) -> {
            dispatchException(listener, result, exception);
        });
        execute();
    }

    /**
     * Gives the listener straight to the adapter, so registered exception listeners are bypassed,
     * and marks the task suspended, so no dialog is shown.
     */
    public void executeWithCallback(ResultListener listener) {
        this.setOperationListener(listener);
        this.setSuspended(true);
        execute();
    }

    public void setOperationListener(ResultListener listener) {
        this.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                // If the caller's listener throws on success, it is called again through
                // onFailure, this time with a null result and the thrown exception.
                try {
                    listener.onResult(result, null);
                } catch (Exception e) {
                    this.onFailure(e);
                }
            }

            // The adapter ignores onEmpty, so the caller hears nothing on that path.
            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception exception) {
                Log2.logError(logTag, "Operation failed", exception);
                listener.onResult(null, exception);

            }
        });
    }

    public void showMessageRes(int message) {
        this.getString(message);
    }

    /**
     * These setters resolve the resource at call time through the context, giving an empty string
     * once it is gone; call them before execute.
     */
    public void setToastMessageRes(int message) {
        this.toastMessage = this.getString(message);
    }

    public void setMessageRes(int message) {
        this.message = this.getString(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Rules fired during the run add to this value, so it sets only the starting attempt count.
     */
    public RetryingRequestTask setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public void setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
    }

    /**
     * doInBackground reads errorCode directly through package access; the getters supply the
     * increment and the delay.
     */
    public static class RetryRule {
        int errorCode;
        int retryIncrement;
        long delay;

        public RetryRule(int errorCode, int increment, long delay) {
            this.errorCode = errorCode;
            this.retryIncrement = increment;
            this.delay = delay;
        }

        long getDelay() {
            return this.delay;
        }

        int getRetryIncrement() {
            return this.retryIncrement;
        }
    }
}
