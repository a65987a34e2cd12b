/*
 * Holds typed references to the views of the dialog_finish_later layout: a ConstraintLayout root,
 * a CardView, a title, a close image and three buttons. inflate builds the tree and passes it to
 * bind, which resolves every child once and either returns a complete binding or throws, so a
 * returned binding never has a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import pl.melsavo.app.R;

public final class DialogFinishLaterBinding {
    private final ConstraintLayout rootView;

    public final Button buttonInFive;

    public final Button buttonNow;

    public final Button buttonSelectTime;

    public final CardView cardView;

    /**
     * Refers to the same object as the root; bind passes the cast root for both fields.
     */
    public final ConstraintLayout container;

    public final AppCompatImageView close;

    public final TextView title;

    private DialogFinishLaterBinding(ConstraintLayout rootView, Button buttonInFive, Button buttonNow, Button buttonSelectTime, CardView cardView, ConstraintLayout container, AppCompatImageView close, TextView title) {
        this.rootView = rootView;
        this.buttonInFive = buttonInFive;
        this.buttonNow = buttonNow;
        this.buttonSelectTime = buttonSelectTime;
        this.cardView = cardView;
        this.container = container;
        this.close = close;
        this.title = title;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DialogFinishLaterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogFinishLaterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates detached, then adds the view to parent only when attachToParent is true, which
        // requires parent to be non-null.
        View root = inflater.inflate(R.layout.dialog_finish_later, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static DialogFinishLaterBinding bind(View rootView) {
        int id;
        // Children are checked in the order button_in_five, button_now, button_select_time,
        // card_view, close, title. Each check runs only after the previous view was found.
        Button buttonInFive = (Button)ViewBindings.findChildViewById(rootView, R.id.button_in_five);
        if (buttonInFive != null) {
            Button buttonNow = (Button)ViewBindings.findChildViewById(rootView, R.id.button_now);
            if (buttonNow != null) {
                Button buttonSelectTime = (Button)ViewBindings.findChildViewById(rootView, R.id.button_select_time);
                if (buttonSelectTime != null) {
                    CardView cardView = (CardView)ViewBindings.findChildViewById(rootView, R.id.card_view);
                    if (cardView != null) {
                        // Cast only after card_view is found, so missing earlier views are
                        // reported before a non-ConstraintLayout root could fail the cast.
                        ConstraintLayout constraintLayout = (ConstraintLayout)rootView;
                        // The cast requires the close view to be an AppCompatImageView or a
                        // subclass of it.
                        AppCompatImageView close = (AppCompatImageView)ViewBindings.findChildViewById(rootView, R.id.close);
                        if (close != null) {
                            TextView title = (TextView)ViewBindings.findChildViewById(rootView, R.id.title);
                            if (title != null) {
                                return new DialogFinishLaterBinding(constraintLayout, buttonInFive, buttonNow, buttonSelectTime, cardView, constraintLayout, close, title);
                            }
                            id = R.id.title;
                        } else {
                            id = R.id.close;
                        } 
                    } else {
                        id = R.id.card_view;
                    } 
                } else {
                    id = R.id.button_select_time;
                } 
            } else {
                id = R.id.button_now;
            } 
        } else {
            id = R.id.button_in_five;
        } 
        // For example, with all three buttons present but card_view missing, id is R.id.card_view,
        // and close and title are never looked up.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
