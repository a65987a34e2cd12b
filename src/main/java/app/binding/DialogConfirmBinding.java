/*
 * Holds typed references to the views of the dialog_confirm layout: a ConstraintLayout root, a
 * CardView, an image, a title, a body text and an OK button. inflate builds the tree and passes it
 * to bind, which resolves all children once and either returns a complete binding or throws.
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

public final class DialogConfirmBinding {
    private final ConstraintLayout rootView;

    public final TextView body;

    public final Button buttonOk;

    public final CardView cardView;

    /**
     * Same object as the root view; bind passes the root for both fields.
     */
    public final ConstraintLayout container;

    public final ImageView image;

    public final TextView title;

    private DialogConfirmBinding(ConstraintLayout rootView, TextView body, Button buttonOk, CardView cardView, ConstraintLayout container, ImageView image, TextView title) {
        this.rootView = rootView;
        this.body = body;
        this.buttonOk = buttonOk;
        this.cardView = cardView;
        this.container = container;
        this.image = image;
        this.title = title;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DialogConfirmBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogConfirmBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates detached and then adds the view to parent only when attachToParent is true,
        // which then requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_confirm, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static DialogConfirmBinding bind(View rootView) {
        int id;
        // Children are checked in the order body, button_ok, card_view, image, title; the first
        // one missing stops the search.
        TextView body = (TextView)ViewBindings.findChildViewById(rootView, R.id.body);
        if (body != null) {
            Button buttonOk = (Button)ViewBindings.findChildViewById(rootView, R.id.button_ok);
            if (buttonOk != null) {
                CardView cardView = (CardView)ViewBindings.findChildViewById(rootView, R.id.card_view);
                if (cardView != null) {
                    // The root cast happens only after card_view is found, so a missing body,
                    // button or card is reported before a wrong root type could fail.
                    ConstraintLayout constraintLayout = (ConstraintLayout)rootView;
                    ImageView image = (ImageView)ViewBindings.findChildViewById(rootView, R.id.image);
                    if (image != null) {
                        TextView title = (TextView)ViewBindings.findChildViewById(rootView, R.id.title);
                        if (title != null) {
                            return new DialogConfirmBinding(constraintLayout, body, buttonOk, cardView, constraintLayout, image, title);
                        }
                        id = R.id.title;
                    } else {
                        id = R.id.image;
                    } 
                } else {
                    id = R.id.card_view;
                } 
            } else {
                id = R.id.button_ok;
            } 
        } else {
            id = R.id.body;
        } 
        // For example, if image is absent, id is R.id.image, title is never looked up, and the
        // message carries the full resource name of image.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
