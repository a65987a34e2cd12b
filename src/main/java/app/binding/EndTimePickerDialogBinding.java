/*
 * Holds typed references to the views of the dialog_timepicker_for_end_time_parking layout: a
 * close image, a confirm Button, a TimePicker and a title TextView, all under a ConstraintLayout
 * root. inflate builds the view tree and passes its root to bind, and bind can also be called
 * directly on a tree inflated elsewhere. bind looks up all four children by ID and builds an
 * instance only when every one is found, so no field of an instance is ever null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import pl.melsavo.app.R;

public final class EndTimePickerDialogBinding {

    @NonNull
    public final AppCompatImageView closeButton;

    @NonNull
    public final Button confirmButton;

    /**
     * Private and reached only through getRoot; it is the same view that was passed to bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TimePicker timePicker;

    @NonNull
    public final TextView title;

    private EndTimePickerDialogBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull AppCompatImageView closeButton, @NonNull Button confirmButton,
                                       @NonNull TimePicker timePicker, @NonNull TextView title) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.confirmButton = confirmButton;
        this.timePicker = timePicker;
        this.title = title;
    }

    @NonNull
    public static EndTimePickerDialogBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup, so when one fails it still holds the missing ID
        // for the exception message. For example, if close and confirm resolve but timePicker does
        // not, the message names R.id.timePicker and the title lookup never runs.
        int id;
        id = R.id.close;
        AppCompatImageView closeButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (closeButton != null) {
            id = R.id.confirm;
            Button confirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (confirmButton != null) {
                id = R.id.timePicker;
                TimePicker timePicker = (TimePicker) ViewBindings.findChildViewById(rootView, id);
                if (timePicker != null) {
                    id = R.id.title;
                    TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                        // The root itself must be a ConstraintLayout; any other type fails this
                        // cast even when all four children were found.
                        return new EndTimePickerDialogBinding((ConstraintLayout) rootView, closeButton,
                                confirmButton, timePicker, title);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static EndTimePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EndTimePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here so that inflate returns the layout's own root; the addView
        // below attaches it when asked, and in that case parent must be non-null.
        View root = inflater.inflate(R.layout.dialog_timepicker_for_end_time_parking, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
