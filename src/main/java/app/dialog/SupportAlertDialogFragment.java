/*
 * AndroidX version of the framework dialog fragment above. It wraps a caller-built Dialog so the
 * support fragment manager shows and dismisses it, and passes cancellation on to an optional
 * listener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import androidx.core.util.Preconditions;

public class SupportAlertDialogFragment extends DialogFragment {
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog defaultDialog;

    public static SupportAlertDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        SupportAlertDialogFragment alertDialogFragment = new SupportAlertDialogFragment();
        // Throws NullPointerException with this message on a null dialog. The dialog's existing
        // cancel and dismiss listeners are then cleared, so only the fragment's callbacks react.
        Dialog checkedDialog = (Dialog) Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        checkedDialog.setOnCancelListener((DialogInterface.OnCancelListener) null);
        checkedDialog.setOnDismissListener((DialogInterface.OnDismissListener) null);
        alertDialogFragment.dialog = checkedDialog;
        if (listener != null) {
            alertDialogFragment.cancelListener = listener;
        }

        return alertDialogFragment;
    }

    @Override  // androidx.fragment.app.DialogFragment and android.content.DialogInterface
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }

    }

    @Override  // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog alertDialog = this.dialog;

        // A fragment the system recreates has no dialog, since it is kept only in a field. Display
        // is then turned off, and a blank AlertDialog is built once from getContext, which must be
        // non-null, and then cached.
        if (alertDialog == null) {
            this.setShowsDialog(false);
            if (this.defaultDialog == null) {
                this.defaultDialog = (new AlertDialog.Builder((Context) Preconditions.checkNotNull(this.getContext()))).create();
            }

            alertDialog = this.defaultDialog;
        }

        return alertDialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String str) {
        super.show(fragmentManager, str);
    }
}
