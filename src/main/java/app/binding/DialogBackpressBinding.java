/*
 * Holds typed references to the views of the dialog_backpress layout: a RelativeLayout root with a
 * title, two body texts, cancel and confirm texts and two divider views. inflate creates the tree
 * and hands it to bind, which resolves every child once. bind either returns a complete binding or
 * throws, so no field of a returned binding is null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import pl.melsavo.app.R;

public final class DialogBackpressBinding {
    private final RelativeLayout rootView;

    public final TextView body1;

    public final TextView body2;

    public final TextView cancel;

    public final TextView confirm;

    public final View dividerHorizontal;

    public final View dividerVertical;

    public final TextView title;

    private DialogBackpressBinding(RelativeLayout rootView, TextView body1, TextView body2, TextView cancel, TextView confirm, View dividerHorizontal, View dividerVertical, TextView title) {
        this.rootView = rootView;
        this.body1 = body1;
        this.body2 = body2;
        this.cancel = cancel;
        this.confirm = confirm;
        this.dividerHorizontal = dividerHorizontal;
        this.dividerVertical = dividerVertical;
        this.title = title;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static DialogBackpressBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogBackpressBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches by itself; the new view is added to parent only when
        // attachToParent is true, and parent must then be non-null.
        View root = inflater.inflate(R.layout.dialog_backpress, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static DialogBackpressBinding bind(View rootView) {
        // Records the ID of the first child that is missing, for the exception message below.
        int id;
        // Lookups run in a fixed order: body1, body2, cancel, confirm, dividerHorizontal,
        // dividerVertical, title. Each lookup runs only when every earlier view was found.
        TextView body1 = (TextView)ViewBindings.findChildViewById(rootView, R.id.body1);
        if (body1 != null) {
            TextView body2 = (TextView)ViewBindings.findChildViewById(rootView, R.id.body2);
            if (body2 != null) {
                TextView cancel = (TextView)ViewBindings.findChildViewById(rootView, R.id.cancel);
                if (cancel != null) {
                    TextView confirm = (TextView)ViewBindings.findChildViewById(rootView, R.id.confirm);
                    if (confirm != null) {
                        View dividerHorizontal = ViewBindings.findChildViewById(rootView, R.id.dividerHorizontal);
                        if (dividerHorizontal != null) {
                            View dividerVertical = ViewBindings.findChildViewById(rootView, R.id.dividerVertical);
                            if (dividerVertical != null) {
                                TextView title = (TextView)ViewBindings.findChildViewById(rootView, R.id.title);
                                if (title != null) {
                                    // Only reached when all seven children exist; the root itself
                                    // is assumed to be a RelativeLayout.
                                    return new DialogBackpressBinding((RelativeLayout)rootView, body1, body2, cancel, confirm, dividerHorizontal, dividerVertical, title);
                                }
                                id = R.id.title;
                            } else {
                                id = R.id.dividerVertical;
                            }
                        } else {
                            id = R.id.dividerHorizontal;
                        }
                    } else {
                        id = R.id.confirm;
                    }
                } else {
                    id = R.id.cancel;
                }
            } else {
                id = R.id.body2;
            } 
        } else {
            id = R.id.body1;
        } 

            // Reports the first missing view by resource name. For example, with body1 and body2
            // present but cancel absent, id is R.id.cancel and the later views are never looked
            // up.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));

    }
}
