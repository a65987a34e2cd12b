/*
 * Hosts a caller-built Dialog in a framework DialogFragment, so the fragment manager shows and
 * dismisses it. newInstance stores the dialog and an optional cancel listener, onCreateDialog
 * hands the dialog to the framework, and onCancel passes cancellation on to the listener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.util.Preconditions;

public class AlertDialogFragment extends DialogFragment {
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog defaultDialog;

    public static AlertDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        // Throws NullPointerException with this message when dialog is null; the dialog's own
        // cancel and dismiss listeners are then cleared, so only the fragment's callbacks react.
        Dialog checkedDialog = (Dialog) Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        checkedDialog.setOnCancelListener((DialogInterface.OnCancelListener) null);
        checkedDialog.setOnDismissListener((DialogInterface.OnDismissListener) null);
        dialogFragment.dialog = checkedDialog;
        if (listener != null) {
            dialogFragment.cancelListener = listener;
        }

        return dialogFragment;
    }

    @Override  // android.app.DialogFragment and android.content.DialogInterface
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }

    }

    @Override  // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = this.dialog;

        // The dialog is kept only in a field, so a fragment the system recreates has none. Dialog
        // display is then turned off and a blank AlertDialog is returned, built once from a
        // non-null activity and cached.
        if (dialog == null) {
            this.setShowsDialog(false);
            if (this.defaultDialog == null) {
                this.defaultDialog = (new AlertDialog.Builder((Context) Preconditions.checkNotNull(this.getActivity()))).create();
            }

            dialog = this.defaultDialog;
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
