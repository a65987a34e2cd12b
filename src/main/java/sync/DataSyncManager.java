/*
 * Starts one ApiRequest as a background task and routes its outcome to a ResultCallback's
 * onSuccess or onFailure. Every method except startTask ends in runRetryingRequest, which asks the
 * request for its own RetryingRequestTask. They differ only in whether the progress message is
 * shown: fixed to true, fixed to false, or taken from the caller's flag. startTask instead builds
 * a DialogTask whose callback cancels the running task, and it reports an empty result as
 * onSuccess(null).
 */
package sync;

import android.content.Context;

import app.callback.ResultCallback;
import app.callback.TaskCallback;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.DialogTask;
import pl.melsavo.app.task.RetryingRequestTask;
import request.ApiRequest;

/**
 * Runs one ApiRequest in the background and hands the result (of the given type) to a
 * ResultCallback. The @StringRes argument is the progress message; showProgress false runs the
 * request without a progress dialog. Errors are also shown by the task itself.
 */
public abstract class DataSyncManager {

    public static RetryingRequestTask runRetryingRequest(Class<?> type, Context context, ApiRequest request, int progressRes, boolean showProgress, ResultCallback callback) {
        // The task comes from the request itself rather than being constructed here, unlike in
        // startTask.
        RetryingRequestTask task = request.createTask(context);
        task.setMessageRes(progressRes);
        // Suspension is the inverse of showProgress: false suspends the progress display, while
        // true shows the message set just above.
        task.setSuspended(!showProgress);
        // Only one callback fires per completion. A non-null exception goes to onFailure;
        // otherwise whatever result arrived goes to onSuccess.
        task.executeWithListener((result, exception) -> {
            if (exception != null) {
                callback.onFailure(exception);
            } else {
                callback.onSuccess(result);
            }
        });
        return task;
    }

    /**
     * Only this variant and runRetryingRequest hand the task back to the caller. The other runners
     * return nothing.
     */
    public static RetryingRequestTask startSync(Class<?> type, Context context, ApiRequest request, int progressRes, boolean showProgress, ResultCallback callback) {
        return runRetryingRequest(type, context, request, progressRes, showProgress, callback);
    }

    public static void runRequest(Class<?> type, Context context, ApiRequest request, int progressRes, boolean showProgress, ResultCallback callback) {
        runRetryingRequest(type, context, request, progressRes, showProgress, callback);
    }

    /**
     * This overload has no flag and always shows progress, as do executeRequest and sendRequest.
     * startQuietTask always passes false.
     */
    public static void runRequest(Class<?> type, Context context, ApiRequest request, int progressRes, ResultCallback callback) {
        runRetryingRequest(type, context, request, progressRes, true, callback);
    }

    public static void runRequestWithFlag(Class<?> type, Context context, ApiRequest request, int progressRes, boolean showProgress, ResultCallback callback) {
        runRetryingRequest(type, context, request, progressRes, showProgress, callback);
    }

    public static void execute(Class<?> type, Context context, ApiRequest request, int progressRes, boolean showProgress, ResultCallback callback) {
        runRetryingRequest(type, context, request, progressRes, showProgress, callback);
    }

    public static void executeTask(Class<?> type, Context context, ApiRequest request, int progressRes, boolean showProgress, ResultCallback callback) {
        runRetryingRequest(type, context, request, progressRes, showProgress, callback);
    }

    public static void fetch(Class<?> type, Context context, ApiRequest request, int progressRes, boolean showProgress, ResultCallback callback) {
        runRetryingRequest(type, context, request, progressRes, showProgress, callback);
    }

    public static void executeRequest(Class<?> type, Context context, ApiRequest request, int progressRes, ResultCallback callback) {
        runRetryingRequest(type, context, request, progressRes, true, callback);
    }

    public static void sendRequest(Class<?> type, Context context, ApiRequest request, int progressRes, ResultCallback callback) {
        runRetryingRequest(type, context, request, progressRes, true, callback);
    }

    /**
     * Runs without progress: the message id is still set, but showProgress is fixed to false.
     */
    public static void startQuietTask(Class<?> type, Context context, ApiRequest request, int progressRes, ResultCallback callback) {
        runRetryingRequest(type, context, request, progressRes, false, callback);
    }

    /**
     * Cancellable DialogTask (used for order polls): confirming the cancel dialog cancels the task
     * and reports TicketHasBeenCanceledException to the callback.
     */
    public static DialogTask startTask(Class<?> type, Context context, ApiRequest request, int progressRes, boolean showProgress, ResultCallback callback) {
        // Built directly from the request, so this is a DialogTask rather than the request's
        // RetryingRequestTask.
        DialogTask task = new DialogTask(context, request);
        task.setProgressMessageRes(progressRes);
        task.setSuspended(!showProgress);
        // onStart is where the task cancels itself with cancel(true). onTask is left empty.
        task.setCallback(new TaskCallback() {
            @Override
            public void onStart() {
                task.cancel(true);
            }

            @Override
            public void onTask(DialogTask dialogTask) {
            }
        });
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onEmpty() {
                // An empty outcome is reported as success with a null value, so callbacks given to
                // startTask must accept null in onSuccess.
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onFailure(exception);
            }
        });
        // The task is started before it is returned, so the caller receives a task that is already
        // running.
        task.execute();
        return task;
    }
}
