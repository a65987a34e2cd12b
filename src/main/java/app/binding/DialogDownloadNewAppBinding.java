/*
 * Holds typed references to the views of the dialog_download_new_app layout: a ConstraintLayout
 * root, a headline, an image, three info texts, confirm and skip texts, two Guidelines and a plain
 * navigation bar view. inflate creates the tree and hands it to bind, which looks up all ten
 * children once. bind either returns a binding with every field set or throws, so callers never
 * see a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import pl.melsavo.app.R;

public final class DialogDownloadNewAppBinding {
    private final ConstraintLayout rootView;

    public final TextView confirmBtn;

    /**
     * Guidelines are invisible ConstraintLayout helpers, but both are still required; bind fails
     * if either one is absent.
     */
    public final Guideline guideline;

    public final Guideline guideline2;

    public final TextView headline;

    public final ImageView img;

    public final TextView info1;

    public final TextView info2;

    public final TextView info3;

    /**
     * Typed as a plain View, so only generic View operations are available without a cast.
     */
    public final View navigationBar;

    public final TextView skipBtn;

    private DialogDownloadNewAppBinding(ConstraintLayout rootView, TextView confirmBtn, Guideline guideline, Guideline guideline2, TextView headline, ImageView img, TextView info1, TextView info2, TextView info3, View navigationBar, TextView skipBtn) {
        this.rootView = rootView;
        this.confirmBtn = confirmBtn;
        this.guideline = guideline;
        this.guideline2 = guideline2;
        this.headline = headline;
        this.img = img;
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.navigationBar = navigationBar;
        this.skipBtn = skipBtn;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DialogDownloadNewAppBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogDownloadNewAppBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, then adds the view to parent itself when attachToParent is
        // true; parent must be non-null in that case.
        View root = inflater.inflate(R.layout.dialog_download_new_app, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static DialogDownloadNewAppBinding bind(View rootView) {
        // Holds the ID of the first missing child and is used only to build the exception message.
        int id;
        // Each lookup is nested inside the previous success, in the order confirmBtn, guideline,
        // guideline2, headline, img, info1, info2, info3, navigationBar, skipBtn.
        TextView confirmBtn = (TextView)ViewBindings.findChildViewById(rootView, R.id.confirmBtn);
        if (confirmBtn != null) {
            Guideline guideline = (Guideline)ViewBindings.findChildViewById(rootView, R.id.guideline);
            if (guideline != null) {
                Guideline guideline2 = (Guideline)ViewBindings.findChildViewById(rootView, R.id.guideline2);
                if (guideline2 != null) {
                    TextView headline = (TextView)ViewBindings.findChildViewById(rootView, R.id.headline);
                    if (headline != null) {
                        ImageView img = (ImageView)ViewBindings.findChildViewById(rootView, R.id.img);
                        if (img != null) {
                            TextView info1 = (TextView)ViewBindings.findChildViewById(rootView, R.id.info1);
                            if (info1 != null) {
                                TextView info2 = (TextView)ViewBindings.findChildViewById(rootView, R.id.info2);
                                if (info2 != null) {
                                    TextView info3 = (TextView)ViewBindings.findChildViewById(rootView, R.id.info3);
                                    if (info3 != null) {
                                        // Looked up without a cast, matching the plain View type
                                        // of its field.
                                        View navigationBar = ViewBindings.findChildViewById(rootView, R.id.navigationBar);
                                        if (navigationBar != null) {
                                            TextView skipBtn = (TextView)ViewBindings.findChildViewById(rootView, R.id.skipBtn);
                                            if (skipBtn != null) {
                                                // Only reached when all ten children were found; the
                                                // root is assumed to be a ConstraintLayout, and the
                                                // cast fails otherwise.
                                                return new DialogDownloadNewAppBinding((ConstraintLayout)rootView, confirmBtn, guideline, guideline2, headline, img, info1, info2, info3, navigationBar, skipBtn);
                                            }
                                            id = R.id.skipBtn;
                                        } else {
                                            id = R.id.navigationBar;
                                        } 
                                    } else {
                                        id = R.id.info3;
                                    } 
                                } else {
                                    id = R.id.info2;
                                } 
                            } else {
                                id = R.id.info1;
                            } 
                        } else {
                            id = R.id.img;
                        } 
                    } else {
                        id = R.id.headline;
                    } 
                } else {
                    id = R.id.guideline2;
                } 
            } else {
                id = R.id.guideline;
            } 
        } else {
            id = R.id.confirmBtn;
        } 
        // For example, with confirmBtn through info1 present and info2 absent, id is R.id.info2.
        // The remaining three views are never looked up, and the message names the resource of
        // info2.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
