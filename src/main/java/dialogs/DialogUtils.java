/*
 * Funnels every toast, message, error and purchase-result helper into a few core paths: showToast,
 * the two showMessage overloads, showErrorDialog with its OK callback, and showLockDialog for the
 * QR screens. String messages pass through text(), which replaces an empty message with the
 * unknown-error text and a single word naming a string resource with that resource's text. The
 * many differently named helpers, such as showInfo, showAlert and showWarning, call the same paths
 * and look the same on screen. Dialogs are shown through AlertDialogs helpers, most often
 * showDialogSafely, and never by calling show() here.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.dialogs.AlertDialogs;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.MelsavoResponseException;

/**
 * The app's toasts and simple message/error dialogs, built on AlertDialogs. Like AlertDialogs,
 * every helper does nothing when context is null. A message string that names a string resource
 * (as server error codes do) is shown as that resource's text.
 */
public abstract class DialogUtils {

    /**
     * context must not be null here; every caller checks it first.
     */
    private static String text(Context context, String message) {
        if (message == null || message.isEmpty()) {
            return context.getString(R.string.msg_unknown_error);
        }
        // Example: null or "" gives the msg_unknown_error text. "msg_timeout" is one word (\w+
        // matches only letters, digits and underscores) and names a resource, so that resource's
        // text is shown. "Card declined" has a space, so getIdentifier is never called and the
        // string is shown as is. A single word that names no resource gets id 0 and is also shown
        // as is.
        int resource = message.matches("\\w+") ? context.getResources().getIdentifier(message, "string", context.getPackageName()) : 0;
        return resource != 0 ? context.getString(resource) : message;
    }

    // Toasts

    public static void showToast(Context context, String message, int duration) {
        // The null check sits here, so every toast overload that ends in this method gets it.
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int messageRes, int duration) {
        // The check comes before getString, which would fail on a null context.
        if (context != null) {
            showToast(context, context.getString(messageRes), duration);
        }
    }

    public static void showToast(Context context, int messageRes) {
        showToast(context, messageRes, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, int messageRes) {
        showToast(context, messageRes, Toast.LENGTH_LONG);
    }

    public static void show(Context context, int messageRes) {
        showToast(context, messageRes, Toast.LENGTH_LONG);
    }

    /**
     * Confirms a correct hidden codeword by showing its answer.
     */
    public static void showCodewordToast(Context context, String answer) {
        if (context != null) {
            // A null answer is formatted as "", so the toast never shows the word null.
            showToast(context, context.getString(R.string.msg_codeword_valid, answer == null ? "" : answer), Toast.LENGTH_LONG);
        }
    }

    // Messages with an OK button

    public static void showMessage(Context context, String message) {
        if (context != null) {
            // Unlike the int overload, this one checks context itself, because text() needs it
            // before AlertDialogs is reached.
            AlertDialogs.showOkTextDialog(context, text(context, message));
        }
    }

    public static void showMessage(Context context, int messageRes) {
        AlertDialogs.showMessageResOkDialog(context, messageRes);
    }

    public static void showMessage(Context context, String message, DialogInterface.OnClickListener okListener) {
        if (context != null) {
            // okListener may be null, and then OK only closes the dialog.
            AlertDialogs.showDialogSafely(context, new AlertDialog.Builder(context).setMessage(text(context, message))
                    .setPositiveButton(R.string.button_ok, okListener).create());
        }
    }

    public static void showMessageRes(Context context, int messageRes) {
        showMessage(context, messageRes);
    }

    public static void showInfo(Context context, String message) {
        showMessage(context, message);
    }

    public static void showInfo(Context context, int messageRes) {
        showMessage(context, messageRes);
    }

    public static void showInfoRes(Context context, int messageRes) {
        showMessage(context, messageRes);
    }

    public static void showAlert(Context context, String message) {
        showMessage(context, message);
    }

    public static void showWarning(Context context, String message) {
        showMessage(context, message);
    }

    public static void showSuccess(Context context, int messageRes) {
        showMessage(context, messageRes);
    }

    public static void showSuccessMessage(Context context, int messageRes) {
        showMessage(context, messageRes);
    }

    // Errors

    public static void showError(Context context, String message) {
        showMessage(context, message);
    }

    public static void showError(Context context) {
        showMessage(context, R.string.msg_unknown_error);
    }

    public static void showErrorDialog(Context context, String message) {
        showMessage(context, message);
    }

    public static void showErrorDialog(Context context) {
        showError(context);
    }

    /**
     * message is a String or a string resource id; onDismiss (may be null) runs after OK.
     */
    public static void showErrorDialog(Context context, Object message, Runnable onDismiss) {
        if (context != null) {
            // Any message that is not an Integer is cast to String, so another type throws
            // ClassCastException. A null message passes the cast and text() turns it into the
            // unknown-error text.
            String text = message instanceof Integer ? context.getString((Integer) message) : text(context, (String) message);
            // The dialog is not cancelable, so back or an outside touch cannot close it. The only
            // way out is OK, and OK is what runs onDismiss.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(text).setCancelable(false)
                    .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                        if (onDismiss != null) {
                            onDismiss.run();
                        }
                    });
            AlertDialogs.showDialogSafely(context, builder.create());
        }
    }

    public static void showErrorWithCallback(Context context, String message, Runnable onDismiss) {
        showErrorDialog(context, message, onDismiss);
    }

    public static void showErrorMessage(Context context, String message) {
        showMessage(context, message);
    }

    public static void showErrorMessage(Context context, int messageRes) {
        showMessage(context, messageRes);
    }

    public static void showErrorRes(Context context, int messageRes) {
        showMessage(context, messageRes);
    }

    public static void showGenericError(Context context) {
        showError(context);
    }

    public static void showNoInternetDialog(Context context) {
        showMessage(context, R.string.msg_no_internet);
    }

    public static void showNoNetworkDialog(Context context) {
        showNoInternetDialog(context);
    }

    public static void showTimeoutDialog(Context context) {
        showMessage(context, R.string.msg_timeout);
    }

    public static void showUnknownErrorDialog(Context context) {
        showError(context);
    }

    public static void showPaymentMethodError(Context context, MelsavoResponseException exception) {
        AlertDialogs.showResponseError(context, exception);
    }

    public static void showNoTicketDialog(Context context) {
        showMessage(context, R.string.msg_no_ticket);
    }

    public static void showNoTicketError(Context context) {
        showNoTicketDialog(context);
    }

    /**
     * End of a payment web flow: the provider's OK page tells the user the payment was sent.
     */
    public static void handlePageFinished(Activity activity, String url) {
        // Only a URL ending exactly in /trnok.html counts; a null URL or any other page shows
        // nothing.
        if (url != null && url.endsWith("/trnok.html")) {
            showToast(activity, R.string.msg_payment_sent, Toast.LENGTH_LONG);
        }
    }

    // Dialogs for the QR ticket screens

    /**
     * Not cancelable; shows bodyRes with the lock time (seconds as mm:ss). okListener runs on OK.
     */
    public static void showLockDialog(Activity activity, int bodyRes, int seconds, DialogInterface.OnClickListener okListener) {
        if (activity != null) {
            // The format gets the body text, the whole minutes and the remaining seconds. Example:
            // seconds = 125 gives 125 / 60 = 2 and 125 % 60 = 5.
            String message = activity.getString(R.string.msg_lock_remaining, activity.getString(bodyRes), seconds / 60, seconds % 60);
            AlertDialogs.showDialogSafely(activity, new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.button_ok, okListener).create());
        }
    }

    public static void showTimeoutDialog(Activity activity, int bodyRes, int seconds, DialogInterface.OnClickListener okListener) {
        // Same dialog as showLockDialog; the name changes neither the text nor the buttons.
        showLockDialog(activity, bodyRes, seconds, okListener);
    }

    /**
     * OK runs okListener; Cancel only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        AlertDialogs.showMessageDialog(activity, message, okListener, null);
    }

    public static void showBackPressDialog(Activity activity, String body, DialogInterface.OnClickListener okListener) {
        showConfirmDialog(activity, body, okListener);
    }

    // Purchase results

    /**
     * Shows whether the purchase succeeded; after OK on success, then (may be null) runs.
     */
    public static void showPurchaseResult(Activity activity, boolean success, Runnable then) {
        if (activity != null) {
            // Both outcomes reuse the non-cancelable error dialog. On failure null is passed, so
            // OK only closes the dialog and then never runs.
            showErrorDialog(activity, success ? R.string.msg_purchase_success : R.string.msg_purchase_failed, success ? then : null);
        }
    }

    public static void showResult(Activity activity, boolean success, Runnable then) {
        showPurchaseResult(activity, success, then);
    }

    public static void finish(Activity activity, boolean success, Runnable then) {
        showPurchaseResult(activity, success, then);
    }

    public static void finishPurchase(Activity activity, boolean success, Runnable then) {
        showPurchaseResult(activity, success, then);
    }

    /**
     * Without a result dialog: runs then on the UI thread when success is true.
     */
    public static void hideProgressThen(Activity activity, boolean success, Runnable then) {
        if (activity != null && success && then != null) {
            // runOnUiThread runs then at once when called on the UI thread; otherwise it posts it.
            activity.runOnUiThread(then);
        }
    }
}
