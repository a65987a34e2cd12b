/*
 * Runs an ApiRequest through UserFetcher in the background while a cancellable progress dialog is
 * shown, then reports to the listener. onPreExecute builds the progress dialog unless the task is
 * suspended. doInBackground stores the fetched object in a field and returns a Result2 holding
 * either an exception or true. onPostExecute passes that to handleResult, which dismisses the
 * dialogs and routes errors through notifyError or the object to onSuccess. Cancelling the
 * progress dialog opens a confirmation: Cancel calls callback.onStart and Continue re-shows the
 * progress. The Context is held weakly, so each step re-reads it and skips UI work when it is
 * gone.
 */
package pl.melsavo.app.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import app.actions.SecurePaymentAuth;
import app.actions.UserFetcher;
import app.callback.TaskCallback;
import dialogs.DialogUtils;
import results.Result2;
import request.ApiRequest;
import request.order.OrderStatusRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.MelsavoTimeOutException;
import pl.melsavo.app.exceptions.NullObjectFetchedException;
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException;
import pl.melsavo.app.exceptions.UnknownException;

/**
 * Also acts as its progress dialog's OnCancelListener, so back-button or touch-outside
 * cancellation reaches onCancel.
 */
public class DialogTask extends AbstractAsyncTask implements DialogInterface.OnCancelListener
{
    /**
     * Weak, so the task does not keep the Context reachable; every step re-reads it and skips its
     * UI work on null.
     */
    private final WeakReference contextRef;
    private final ApiRequest request;

    private String progressMessage = "";
    /**
     * Holds the fetched object, written on the background thread and read in handleResult. It is
     * separate from handleResult's Result2 parameter of the same name.
     */
    private Object result = null;
    private String toastMessage;

    private TaskCallback callback;
    private ProgressDialog progressDialog;
    /**
     * Holds the confirmation dialog from showCancelDialog; handleResult closes it if it is still
     * open when the work finishes.
     */
    private AlertDialog cancelDialog;

    public DialogTask(Context context, ApiRequest request)
    {
        this.contextRef = new WeakReference(context);
        this.request = request;
    }

    /**
     * Returns an empty string once the Context has been collected, so callers never get null.
     */
    private String resolveString(int resId)
    {
        Context context = (Context) this.contextRef.get();

        if(context != null)
        {
            return context.getResources().getString(resId);
        }

        return "";
    }

    private void onProgressCancelClicked(DialogInterface dialog, int id)
    {
        showCancelDialog();
    }

    /**
     * A button press or cancel dismisses the progress dialog, so Continue re-shows it, unless the
     * task is suspended or the dialog is already showing. It then closes the confirmation.
     */
    private void onContinueClicked(DialogInterface dialog, int id)
    {
        if(progressDialog != null && !isSuspended() && !progressDialog.isShowing())
        {
            progressDialog.show();
        }

        dialog.dismiss();
    }

    /**
     * Confirming only calls callback.onStart(). setCallback must have been called first, or this
     * throws NullPointerException.
     */
    private void onCancelConfirmed(DialogInterface dialog, int id)
    {
        callback.onStart();
    }

    private void showCancelDialog()
    {
        Context context = (Context) this.contextRef.get();

        if(context != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setNegativeButton(R.string.button_continue, this::onContinueClicked);

            builder.setPositiveButton(R.string.button_cancel, this::onCancelConfirmed);

            builder.setMessage(resolveString(R.string.msg_buying_ticket_cancel));
            // Not cancelable, so the user has to pick one of the two buttons.
            builder.setCancelable(false);
            cancelDialog = builder.create();
            cancelDialog.show();
        }
    }

    @Override
    protected Result2 doInBackground(Object... params)
    {
        Context context = (Context) contextRef.get();

        // With no context nothing is fetched, yet success is reported while result is still null.
        // Fetch errors are wrapped in the Result2, not thrown.
        if(context != null)
        {
            try
            {
                UserFetcher fetcher = new UserFetcher(request);
                // Stored in the field, not in the Result2; handleResult reads it from here.
                result = fetcher.fetchUserDataById(context);
            }
            catch(Exception exception)
            {
                return new Result2(exception);
            }
        }
        return new Result2(true);
    }

    /**
     * Runs on the main thread through onPostExecute. Both dialogs of this task are closed first,
     * so neither stays over the error or result UI that follows.
     */
    protected void handleResult(Result2 result)
    {
        super.onPostExecute(result);

        if(cancelDialog != null && cancelDialog.isShowing())
        {
            cancelDialog.dismiss();
        }

        // A suspended task never created the dialog in onPreExecute. If suspension started later,
        // the dialog is left showing.
        if(progressDialog != null && !isSuspended())
        {
            progressDialog.dismiss();
        }

        Context context = (Context) contextRef.get();

        if(context != null)
        {
            if(result.getException() != null)
            {
                Exception exception = result.getException();

                // Network and timeout failures get their own dialogs and bypass notifyError, so
                // showErrors does not apply to them.
                if(exception instanceof InternetConnectionException)
                {
                    DialogUtils.showNoInternetDialog(context);
                }
                else if(exception instanceof MelsavoTimeOutException)
                {
                    DialogUtils.showTimeoutDialog(context);
                }
                else
                {
                    notifyError(exception, context, NotificationType.DIALOG_WITH_FINISH);
                }
                // Called for every exception after its dialog, so listener must be non-null here.
                listener.onFailure(exception);
                return;
            }

            // this.result is the fetched object and result is the Result2. A null fetch becomes
            // NullObjectFetchedException, which notifyError shows as a response error while
            // showErrors is true. No listener method is called in this branch.
            if(this.result == null)
            {
                notifyError(new NullObjectFetchedException("NULL_OBJECT_FETCHED"), context, NotificationType.DIALOG_WITH_FINISH);
            }
            else if((boolean) result.getValue())
            {
                String message = this.toastMessage;

                if(message != null && this.result != null)
                {
                    DialogUtils.showToast(context, message, Toast.LENGTH_SHORT);
                }

                if(listener != null && this.result != null)
                {
                    listener.onSuccess(this.result);
                }
                else if(listener != null)
                {
                    listener.onEmpty();
                }
            }
            else
            {
                // Reached only when the Result2 has no exception and its value is false. It shows
                // a generic dialog and reports UnknownException.
                DialogUtils.showUnknownErrorDialog(context);
                listener.onFailure(new UnknownException("UNKNOWN_EXCEPTION"));
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        showCancelDialog();
    }

    /**
     * AsyncTask calls this instead of onPostExecute after the task is cancelled. It dismisses the
     * progress dialog and reports the cancellation as a failure, with no dialog of its own.
     */
    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }

        String errorMessage;

        // With SecurePaymentAuth.isCardPayment() true and an OrderStatusRequest, the code is
        // TICKET_HAS_BEEN_CANCELED_3DS. Any other request, or a false isCardPayment(), gives
        // TICKET_HAS_BEEN_CANCELED.
        if(SecurePaymentAuth.isCardPayment() && request instanceof OrderStatusRequest)
        {
            errorMessage = "TICKET_HAS_BEEN_CANCELED_3DS";
        }
        else
        {
            errorMessage = "TICKET_HAS_BEEN_CANCELED";
        }

        listener.onFailure(new TicketHasBeenCanceledException(errorMessage));
    }

    @Override
    protected void onPostExecute(Object object)
    {
        // The raw AsyncTask passes Object, so this cast depends on doInBackground returning a
        // Result2.
        handleResult((Result2) object);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        Context context = (Context) contextRef.get();

        // A suspended task, or one without a Context, runs with no progress dialog. progressDialog
        // then stays null, which the later null checks allow for.
        if(context != null && !isSuspended())
        {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(resolveString(R.string.please_wait));
            // progressMessage is read only here, so it must be set before execute.
            progressDialog.setMessage(progressMessage);
            progressDialog.setIndeterminate(true);
            // Cancel on back and on touch outside both lead through onCancel to the confirmation
            // dialog; neither stops the work directly.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setButton(Dialog.BUTTON_NEGATIVE, resolveString(R.string.button_cancel), this::onProgressCancelClicked);
            progressDialog.show();
        }
    }

    public void setCallback(TaskCallback callback)
    {
        this.callback = callback;
        // The callback is handed this task at once, and a null argument throws
        // NullPointerException here.
        callback.onTask(this);
    }

    public void setProgressMessageRes(int resId)
    {
        // Resolved when called, so an empty string is stored if the Context is already gone.
        this.progressMessage = resolveString(resId);
    }

    public void setProgressMessage(String progressMessage)
    {
        this.progressMessage = progressMessage;
    }
}
