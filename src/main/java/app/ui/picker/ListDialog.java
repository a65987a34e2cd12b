/*
 * Builds an AlertDialog around a layout holding a list filled by ListViewModelAdapter and two
 * buttons of its own. ListDialogBuilder collects the arguments and passes them to the constructor,
 * which builds the dialog at once; show() then displays it. Each button closes the dialog first
 * and then notifies the optional DialogListener.
 */
package app.ui.picker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import pl.melsavo.app.R;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModelAdapter;

public class ListDialog {
    private AlertDialog dialog;

    public ListDialog(String title, String message, String positiveButton, String negativeButton, Activity activity, ListViewModel viewModel, DialogListener listener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View baseLayout = inflater.inflate(R.layout.list_data_dialog, null);
        ViewGroup contentView = baseLayout.findViewById(R.id.list_dialog_content_view);
        Button posBtn = baseLayout.findViewById(R.id.list_dialog_positive_button);
        Button negBtn = baseLayout.findViewById(R.id.list_dialog_negaitve_button);
        // A null label hides the button, but its text and click listener are still set on the
        // hidden view.
        if (positiveButton == null) posBtn.setVisibility(View.GONE);
        posBtn.setText(positiveButton);
        // The lambda reads this.dialog, which is assigned only at the end of the constructor;
        // clicks can only happen after show(), so the field is set by then.
        posBtn.setOnClickListener(v -> this.onPositiveClick(listener, v));
        if (negativeButton == null) negBtn.setVisibility(View.GONE);
        negBtn.setText(negativeButton);
        negBtn.setOnClickListener(v -> this.onNegativeClick(listener, v));
        ListViewModelAdapter adapter = new ListViewModelAdapter(activity, viewModel);
        adapter.attachTo(contentView);
        // The title and message go into the AlertDialog's own header, above the custom view.
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setView(baseLayout);
        this.dialog = alertBuilder.create();
    }

    private void onPositiveClick(DialogListener listener, View v) {
        // The dialog is closed before the listener runs, so the listener sees a closed dialog;
        // with no listener the click only closes it.
        this.dialog.dismiss();
        if (listener != null) {
            listener.onPositive();
        }
    }

    private void onNegativeClick(DialogListener listener, View v) {
        this.dialog.dismiss();
        if (listener != null) {
            listener.onNegative();
        }
    }

    public void show() {
        this.dialog.show();
    }

    /**
     * Fluent setters that each return this, so calls can be chained before build().
     */
    public static class ListDialogBuilder {
        private Activity activity;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private ListViewModel viewModel;
        private DialogListener listener;

        /**
         * Any setter not called passes null. The activity must be set, because the constructor
         * calls its methods directly and would throw a NullPointerException.
         */
        public ListDialog build() {
            return new ListDialog(title, message, positiveText, negativeText, activity, viewModel, listener);
        }

        public ListDialogBuilder setNegativeText(String negativeButton) {
            this.negativeText = negativeButton;
            return this;
        }

        public ListDialogBuilder setPositiveText(String positiveButton) {
            this.positiveText = positiveButton;
            return this;
        }

        public ListDialogBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public ListDialogBuilder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ListDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ListDialogBuilder setViewModel(ListViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }

        public ListDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * onPositive and onNegative are each called once per click, after the dialog is closed.
     */
    public interface DialogListener {
        void onNegative();

        void onPositive();
    }
}
