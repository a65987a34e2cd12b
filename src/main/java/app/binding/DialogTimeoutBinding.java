/*
 * Holds typed references to the views of the dialog_timeout layout: a ConstraintLayout root, a
 * CardView, an image, two body texts and an OK button. inflate creates the tree and hands it to
 * bind, which resolves each child once and either returns a full binding or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import pl.melsavo.app.R;

public final class DialogTimeoutBinding {
    private final ConstraintLayout rootView;

    public final TextView body1;

    public final TextView body2;

    public final Button buttonOk;

    public final CardView cardView;

    /**
     * Same object as the root view; bind passes the cast root for both fields.
     */
    public final ConstraintLayout container;

    public final ImageView image;

    private DialogTimeoutBinding(ConstraintLayout rootView, TextView body1, TextView body2, Button buttonOk, CardView cardView, ConstraintLayout container, ImageView image) {
        this.rootView = rootView;
        this.body1 = body1;
        this.body2 = body2;
        this.buttonOk = buttonOk;
        this.cardView = cardView;
        this.container = container;
        this.image = image;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DialogTimeoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogTimeoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates detached and adds the view to parent only when attachToParent is true, so
        // parent must then be non-null.
        View root = inflater.inflate(R.layout.dialog_timeout, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static DialogTimeoutBinding bind(View rootView) {
        int id;
        // Lookups run in the order body1, body2, button_ok, card_view, image. Each lookup runs
        // only after all earlier ones were found.
        TextView body1 = (TextView)ViewBindings.findChildViewById(rootView, R.id.body1);
        if (body1 != null) {
            TextView body2 = (TextView)ViewBindings.findChildViewById(rootView, R.id.body2);
            if (body2 != null) {
                Button buttonOk = (Button)ViewBindings.findChildViewById(rootView, R.id.button_ok);
                if (buttonOk != null) {
                    CardView cardView = (CardView)ViewBindings.findChildViewById(rootView, R.id.card_view);
                    if (cardView != null) {
                        // The root is cast only once card_view has been found.
                        ConstraintLayout constraintLayout = (ConstraintLayout)rootView;
                        ImageView image = (ImageView)ViewBindings.findChildViewById(rootView, R.id.image);
                        if (image != null) {
                            return new DialogTimeoutBinding(constraintLayout, body1, body2, buttonOk, cardView, constraintLayout, image);
                        }
                        id = R.id.image;
                    } else {
                        id = R.id.card_view;
                    } 
                } else {
                    id = R.id.button_ok;
                } 
            } else {
                id = R.id.body2;
            } 
        } else {
            id = R.id.body1;
        } 
        // For example, if only image is missing, every other check passes, id becomes R.id.image,
        // and the message names that resource.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
