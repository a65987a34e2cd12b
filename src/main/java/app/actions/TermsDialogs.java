/*
 * Fetches the current terms and shows them in a non-cancelable dialog with accept and later or
 * reject buttons. It sends the acceptance for the terms id when the user accepts. The two static
 * dialog fields let the button lambdas reach the dialog that is currently shown and the info
 * dialog built on demand. Terms already in force turn the second button into a reject that shows
 * an info dialog and then reopens the terms.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import request.ConfirmTermsRequest;
import request.FetchCurrentTermsRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.model.pojo.TermsResponse;
import pl.galtaza.operation.model.OK;

import app.callback.ResultCallback;
import app.dialogs.AlertDialogs;
import sync.DataSyncManager;

public abstract class TermsDialogs {
    /**
     * The terms dialog currently built; the info dialog's OK button shows it again.
     */
    private static AlertDialog currentDialog;
    /**
     * The info dialog shown after a reject; a new one is built on every reject click.
     */
    private static AlertDialog pendingDialog;

    static AlertDialog getCurrentDialog() {
        return currentDialog;
    }

    static AlertDialog getPendingDialog() {
        return pendingDialog;
    }

    static void setCurrentDialog(AlertDialog dialog) {
        currentDialog = dialog;
    }

    static void setPendingDialog(AlertDialog dialog) {
        pendingDialog = dialog;
    }

    static void acceptTerms(Context context, long id) {
        sendTermsAcceptance(context, id);
    }

    private static void sendTermsAcceptance(Context context, long id) {
        // The OK reply is not inspected and failures are ignored, so accepting gives the user no
        // confirmation from this code.
        DataSyncManager.runRequest(OK.class, context, new ConfirmTermsRequest(id), R.string.please_wait, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleAcceptance((OK) object);
            }

            @Override
            public void onFailure(Exception e) {
            }

            public void handleAcceptance(OK data) {
            }
        });
    }

    public static void showTerms(Context context) {
        DataSyncManager.runRequest(TermsResponse.class, context, new FetchCurrentTermsRequest(), R.string.please_wait, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleTerms((TermsResponse) object);
            }

            @Override
            public void onFailure(Exception e) {
            }


            public void handleTerms(TermsResponse data) {
                // The time is recorded on every successful fetch, even when no dialog follows
                // because the content is missing.
                MainMenuActivity.lastRunTimes[2] = System.currentTimeMillis();
                final Context currentContext = context;
                // Without content or a context nothing is shown, and the user is not told.
                if (currentContext != null
                        && data != null && data.content != null) {
                    String attentionTitle = currentContext.getString(R.string.general_attention);
                    String infoMessage = currentContext.getString(R.string.terms_info_body);
                    String okLabel = currentContext.getString(R.string.button_ok);
                    String laterLabel = currentContext.getString(R.string.general_later);
                    String acceptLabel = currentContext.getString(R.string.terms_accept);
                    String rejectLabel = currentContext.getString(R.string.terms_reject);
                    DialogInterface.OnClickListener showCurrentAction = (dialog, which) ->
                            AlertDialogs.showDialogSafely(currentContext, TermsDialogs.getCurrentDialog());
                    DialogInterface.OnClickListener acceptAction = (dialog, which) ->
                            TermsDialogs.acceptTerms(currentContext,data.id);
                    // Used for the later button when the terms are not yet in force; it only
                    // closes the terms dialog.
                    DialogInterface.OnClickListener dismissAction = (dialog, which) -> {
                        if (TermsDialogs.getCurrentDialog() != null) {
                            TermsDialogs.getCurrentDialog().dismiss();
                        }
                    };
                    // Builds the info dialog whose OK button reopens the terms. With validFrom in
                    // the past, clicking reject shows this info, and OK shows the terms again, so
                    // accepting is the only way out.
                    DialogInterface.OnClickListener infoAction = (dialog, which) -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
                        builder.setTitle(attentionTitle);
                        builder.setMessage(infoMessage);
                        builder.setPositiveButton(okLabel, showCurrentAction);
                        TermsDialogs.setPendingDialog(builder.create());
                        TermsDialogs.getPendingDialog().setCancelable(false);
                        AlertDialogs.showDialogSafely(currentContext, TermsDialogs.getPendingDialog());
                    };

                    // Terms already in force: the negative button rejects instead of postponing
                    if (data.validFrom <= System.currentTimeMillis()) {
                        // Both the handler and the label are swapped together, so the button's
                        // text always matches what it does.
                        dismissAction = infoAction;
                        laterLabel = rejectLabel;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
                    builder.setTitle("");
                    // The terms arrive as HTML and are rendered as styled text rather than shown
                    // as raw markup.
                    builder.setMessage(Html.fromHtml(data.content));
                    builder.setPositiveButton(acceptLabel, acceptAction);
                    builder.setNegativeButton(laterLabel, dismissAction);
                    TermsDialogs.setCurrentDialog(builder.create());
                    // Non-cancelable, so back and outside touches cannot close the terms dialog;
                    // only its buttons can.
                    TermsDialogs.getCurrentDialog().setCancelable(false);
                    AlertDialogs.showDialogSafely(currentContext, TermsDialogs.getCurrentDialog());
                }
            }
        });
    }
}
