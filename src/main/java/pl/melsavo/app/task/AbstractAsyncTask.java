/*
 * Provides the shared base for background tasks: a listener that receives one of three outcomes, a
 * suspended flag that subclasses check before touching progress UI, and a public showErrors
 * switch. notifyError maps errors to the UI. A subclass passes it the exception from its work
 * together with a Context. An ordered chain of instanceof tests then picks a silent return, a
 * plain dialog, a response-error dialog, or a dialog whose action resets the balance and restarts
 * at login. DialogTask is one subclass: its handleResult dismisses its own dialogs, calls
 * notifyError, then calls listener.onFailure.
 */
package pl.melsavo.app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.dialogs.AlertDialogs;
import app.maintenance.AppDataCleaner;
import app.persistence.AccountPrefs;
import dialogs.DialogUtils;

import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.activities.MelsavoBaseActivity;
import pl.melsavo.app.exceptions.AccountDisabledException;
import pl.melsavo.app.exceptions.AccountExistsException;
import pl.melsavo.app.exceptions.AccountHasAdditionalIdNotException;
import pl.melsavo.app.exceptions.AccountNotPrePaidException;
import pl.melsavo.app.exceptions.BadHiddenCodewordException;
import pl.melsavo.app.exceptions.BalanceTooLowException;
import pl.melsavo.app.exceptions.JaltaVikException;
import pl.melsavo.app.exceptions.BlikErrorException;
import pl.melsavo.app.exceptions.BlikException;
import pl.melsavo.app.exceptions.CaptchaSessionExpiredException;
import pl.melsavo.app.exceptions.ChangingPaymentMethodImpossibleException;
import pl.melsavo.app.exceptions.CheckSumMelsavoException;
import pl.melsavo.app.exceptions.ConcludeTicketException;
import pl.melsavo.app.exceptions.GalnotecException;
import pl.melsavo.app.exceptions.GalnotecNoCurrentTransactionException;
import pl.melsavo.app.exceptions.FetchParkingAreaException;
import pl.melsavo.app.exceptions.InactiveLDTransportConnectionException;
import pl.melsavo.app.exceptions.InputParamException;
import pl.melsavo.app.exceptions.InvalidApplicationPasswordException;
import pl.melsavo.app.exceptions.InvalidCRCSumException;
import pl.melsavo.app.exceptions.InvalidCaptchCodeException;
import pl.melsavo.app.exceptions.InvalidDeviceIdException;
import pl.melsavo.app.exceptions.InvalidLDTransportConnectionException;
import pl.melsavo.app.exceptions.InvalidLanguageException;
import pl.melsavo.app.exceptions.InvalidLicensePlateException;
import pl.melsavo.app.exceptions.InvalidOneTimeCodeException;
import pl.melsavo.app.exceptions.InvalidOrderException;
import pl.melsavo.app.exceptions.InvalidServiceProviderException;
import pl.melsavo.app.exceptions.InvalidTicketIdException;
import pl.melsavo.app.exceptions.InvalidTicketLineNumberException;
import pl.melsavo.app.exceptions.InvalidTokenException;
import pl.melsavo.app.exceptions.InvalidTransactionException;
import pl.melsavo.app.exceptions.LicensePlateAlreadyExistsException;
import pl.melsavo.app.exceptions.LicensePlateHasActiveOrderException;
import pl.melsavo.app.exceptions.MelsavoResponseException;
import pl.melsavo.app.exceptions.MobiltekException;
import pl.melsavo.app.exceptions.NoAdditionalTicketParamsException;
import pl.melsavo.app.exceptions.NoServerMessageException;
import pl.melsavo.app.exceptions.NoTransactionFoundException;
import pl.melsavo.app.exceptions.NullObjectFetchedException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.exceptions.P24OrderNotReadyException;
import pl.melsavo.app.exceptions.P24TimeOutException;
import pl.melsavo.app.exceptions.ParkfieldAmountTooLowException;
import pl.melsavo.app.exceptions.ParkfieldPaymentMachineNotFoundException;
import pl.melsavo.app.exceptions.ParkfieldPaymentTimeOutException;
import pl.melsavo.app.exceptions.ParkfieldUnexpectedException;
import pl.melsavo.app.exceptions.ParkfieldVisitNotFoundException;
import pl.melsavo.app.exceptions.ParkingBeginException;
import pl.melsavo.app.exceptions.ParkingFeeNotNecessaryException;
import pl.melsavo.app.exceptions.ParkingFinishException;
import pl.melsavo.app.exceptions.ParkingProlongException;
import pl.melsavo.app.exceptions.ParkingTicketAlreadyActiveException;
import pl.melsavo.app.exceptions.ParkingZoneNotFoundException;
import pl.melsavo.app.exceptions.PayUCardAlreadyActivatedException;
import pl.melsavo.app.exceptions.PayUDepositNotFoundException;
import pl.melsavo.app.exceptions.PayUDetailsException;
import pl.melsavo.app.exceptions.PayUException;
import pl.melsavo.app.exceptions.PayUNoActiveCardException;
import pl.melsavo.app.exceptions.PayUUnexpectedException;
import pl.melsavo.app.exceptions.PayUUnknownOrderException;
import pl.melsavo.app.exceptions.PaymentException;
import pl.melsavo.app.exceptions.PaymentMethodUnavailableException;
import pl.melsavo.app.exceptions.ProlongParkingTicketException;
import pl.melsavo.app.exceptions.ProtocolVersionException;
import pl.melsavo.app.exceptions.SaleLockActiveException;
import pl.melsavo.app.exceptions.SystemConfirmedMessageException;
import pl.melsavo.app.exceptions.SystemUnavailableException;
import pl.melsavo.app.exceptions.TariffOutdatedException;
import pl.melsavo.app.exceptions.TicketAlreadyExpiredException;
import pl.melsavo.app.exceptions.TicketCanceledException;
import pl.melsavo.app.exceptions.TicketCantExtendException;
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException;
import pl.melsavo.app.exceptions.TicketValidatedException;
import pl.melsavo.app.exceptions.TicketWrongQrCodeException;
import pl.melsavo.app.exceptions.TooMuchTicketToBuyException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.exceptions.UnknownLDTransportException;
import pl.melsavo.app.exceptions.UnknownOrderException;
import pl.melsavo.app.exceptions.UnknownParkingException;
import pl.melsavo.app.exceptions.UnknownTransportTicketException;
import pl.melsavo.app.exceptions.VillaProException;

/**
 * Raw AsyncTask, so parameters, progress and result are all Object, and subclasses must supply
 * doInBackground. DialogTask relies on this by casting the result in its onPostExecute.
 */
public abstract class AbstractAsyncTask extends AsyncTask
{
    /**
     * Receives the outcome of a task. In DialogTask, onFailure gets the exception after any dialog
     * has been shown, and onSuccess gets the fetched object.
     */
    public interface TaskListener
    {
        public abstract void onSuccess(Object object);

        public abstract void onEmpty();

        public abstract void onFailure(Exception exception);
    }

    /**
     * Passed into notifyError by callers; DialogTask passes DIALOG_WITH_FINISH in every call.
     */
    public static enum NotificationType
    {
        TOAST, DIALOG, DIALOG_WITH_FINISH
    }

    /**
     * DialogTask calls onFailure on this without a null check, so the listener must be set before
     * the task runs.
     */
    protected TaskListener listener;
    /**
     * Package-private and false by default. DialogTask checks it before creating, re-showing or
     * dismissing its progress dialog, so a suspended task runs without that dialog.
     */
    boolean suspended = false;

    /**
     * When false, every branch guarded by it shows nothing. The LD-transport branch still calls
     * showMessage. The account, protocol and token branch and the final catch-all ignore it and
     * always show their dialog.
     */
    public boolean showErrors = true;

    // Shows the message fitting the exception; the first group is left to the caller.
    protected void notifyError(Exception exception, Context context, NotificationType type)
    {
        // Branches are tested top to bottom, and instanceof also matches subclasses. A type that
        // extends one listed earlier gets the earlier handling, and the MelsavoResponseException
        // catch-all must stay last. Types in this group are reported silently here; the caller has
        // to react to them itself.
        if(exception instanceof TariffOutdatedException
                || exception instanceof AccountHasAdditionalIdNotException
                || exception instanceof NoAdditionalTicketParamsException
                || exception instanceof OrderNotReadyException
                || exception instanceof P24TimeOutException
                || exception instanceof P24OrderNotReadyException
                || exception instanceof PayUCardAlreadyActivatedException
                || exception instanceof PayUUnknownOrderException
                || exception instanceof PayUException
                || exception instanceof BlikException
                || exception instanceof GalnotecNoCurrentTransactionException
                || exception instanceof GalnotecException
                || exception instanceof JaltaVikException
                || exception instanceof TicketCantExtendException
                || exception instanceof ParkfieldPaymentMachineNotFoundException
                || exception instanceof ParkfieldVisitNotFoundException
                || exception instanceof ParkfieldAmountTooLowException
                || exception instanceof ParkfieldPaymentTimeOutException
                || exception instanceof ParkfieldUnexpectedException)
        {
            // Returning here also skips the showErrors check, so nothing is shown whatever that
            // flag holds.
            return;
        }
        else if(exception instanceof VillaProException)
        {
            // VillaProException is likewise silent and is tested only after the first group.
            return;
        }
        else if(exception instanceof BlikErrorException)
        {
            // Only this branch shows the raw exception text in an OK dialog. It does no cast, so
            // the type need not extend MelsavoResponseException.
            if(showErrors)
            {
                AlertDialogs.showOkTextDialog(context, exception.getMessage());
            }
        }
        else if(exception instanceof AccountNotPrePaidException
                || exception instanceof PaymentMethodUnavailableException
                || exception instanceof ChangingPaymentMethodImpossibleException)
        {
            // Payment-method problems go to DialogUtils rather than AlertDialogs, and only while
            // showErrors is true.
            if(showErrors)
            {
                // The cast requires every type in this group to be a MelsavoResponseException,
                // otherwise it throws ClassCastException.
                DialogUtils.showPaymentMethodError(context, (MelsavoResponseException) exception);
            }
        }
        else if(exception instanceof InvalidOneTimeCodeException
                || exception instanceof MobiltekException
                || exception instanceof SystemConfirmedMessageException)
        {
            // Shows getMessage() through a message dialog with the last two arguments null; no
            // cast is done.
            if(showErrors)
            {
                AlertDialogs.showMessageDialog(context, exception.getMessage(), null, null);
            }
        }
        else if(exception instanceof AccountExistsException
                || exception instanceof InvalidCaptchCodeException
                || exception instanceof CaptchaSessionExpiredException
                || exception instanceof CheckSumMelsavoException
                || exception instanceof PayUDepositNotFoundException
                || exception instanceof PayUNoActiveCardException
                || exception instanceof PayUDetailsException
                || exception instanceof PayUUnexpectedException
                || exception instanceof NullObjectFetchedException
                || exception instanceof UnknownException
                || exception instanceof FetchParkingAreaException
                || exception instanceof LicensePlateAlreadyExistsException
                || exception instanceof ParkingTicketAlreadyActiveException
                || exception instanceof InvalidLicensePlateException
                || exception instanceof InvalidApplicationPasswordException
                || exception instanceof ConcludeTicketException
                || exception instanceof ProlongParkingTicketException
                || exception instanceof TicketAlreadyExpiredException
                || exception instanceof UnknownTransportTicketException
                || exception instanceof InvalidDeviceIdException
                || exception instanceof InvalidTicketIdException
                || exception instanceof TooMuchTicketToBuyException
                || exception instanceof InvalidTicketLineNumberException
                || exception instanceof SaleLockActiveException
                || exception instanceof PaymentException
                || exception instanceof InvalidCRCSumException
                || exception instanceof InvalidTransactionException
                || exception instanceof NoTransactionFoundException
                || exception instanceof BalanceTooLowException
                || exception instanceof UnknownOrderException
                || exception instanceof InputParamException
                || exception instanceof InvalidLanguageException
                || exception instanceof NoServerMessageException
                || exception instanceof InvalidServiceProviderException
                || exception instanceof UnknownParkingException
                || exception instanceof ParkingZoneNotFoundException
                || exception instanceof ParkingFeeNotNecessaryException
                || exception instanceof ParkingBeginException
                || exception instanceof ParkingFinishException
                || exception instanceof ParkingProlongException
                || exception instanceof LicensePlateHasActiveOrderException
                || exception instanceof BadHiddenCodewordException
                || exception instanceof SystemUnavailableException
                || exception instanceof TicketHasBeenCanceledException
                || exception instanceof TicketValidatedException
                || exception instanceof TicketCanceledException
                || exception instanceof TicketWrongQrCodeException)

        {
            // This is the largest group: each type shows a response-error dialog, or nothing at
            // all when showErrors is false.
            if(showErrors)
            {
                // Same cast rule: every listed type must extend MelsavoResponseException.
                AlertDialogs.showResponseError(context, (MelsavoResponseException) exception);
            }
        }
        else if(exception instanceof UnknownLDTransportException
                || exception instanceof InactiveLDTransportConnectionException
                || exception instanceof InvalidLDTransportConnectionException
                || exception instanceof InvalidOrderException)
        {
            // Runs regardless of showErrors, and only when the context is a MelsavoBaseActivity.
            if(context instanceof MelsavoBaseActivity)
            {
                ((MelsavoBaseActivity) context).showMessage("");
            }

            // The showMessage call above happens even when showErrors is false; only this dialog
            // depends on the flag.
            if(showErrors)
            {
                // The cast needs all four LD-transport and order types to extend
                // MelsavoResponseException.
                AlertDialogs.showResponseError(context, (MelsavoResponseException) exception);
            }
        }
        else if(exception instanceof AccountDisabledException
                || exception instanceof ProtocolVersionException
                || exception instanceof InvalidTokenException)
        {
            // This group ignores showErrors, so the dialog is always shown with the lambda
            // attached as its action. The lambda captures the same Context that was passed to
            // notifyError, and the LoginActivity check below runs against it.
            AlertDialogs.showResponseErrorWithAction(context, (MelsavoResponseException) exception, (dialog, which) -> {

                // Outside the login screen, reset the account state and go back to login
                if(!(context instanceof LoginActivity))
                {
                    // On a LoginActivity the action skips both calls, so there the error is only
                    // shown.
                    AccountPrefs.resetBalance(context);
                    // Runs after resetBalance, so the balance is already cleared when the restart
                    // is requested.
                    AppDataCleaner.restartToLogin(context);
                }
            });

        }
        else if(exception instanceof MelsavoResponseException)
        {
            // Catch-all for any other server error: same reset and return to login. Exceptions
            // that match no branch and are not MelsavoResponseException show nothing.
            AlertDialogs.showResponseErrorWithAction(context, (MelsavoResponseException) exception, (dialog, which) -> {

                // Same body as in the branch above, so both paths reset and restart in the same
                // way.
                if(!(context instanceof LoginActivity))
                {
                    AccountPrefs.resetBalance(context);
                    AppDataCleaner.restartToLogin(context);
                }
            });
        }
    }

    /**
     * Read by DialogTask in onPreExecute, handleResult and onContinueClicked.
     */
    public boolean isSuspended()
    {
        return suspended;
    }

    /**
     * Set to true before execute, it keeps DialogTask from creating its progress dialog. Set
     * later, it keeps handleResult from dismissing a dialog already showing.
     */
    public void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }

    /**
     * Call before execute, since DialogTask's failure and cancel paths call the listener
     * unchecked.
     */
    public void setListener(TaskListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only delegates to AsyncTask. DialogTask overrides it to cast to Result2 and call
     * handleResult, which reaches this method again through super.
     */
    @Override
    protected void onPostExecute(Object o)
    {
        super.onPostExecute(o);
    }
}
