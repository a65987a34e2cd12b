/*
 * Binds the root ConstraintLayout of layout activity_p24_3ds and its one WebView into a single
 * holder. inflate builds the view tree and passes it to bind, which looks the WebView up once so
 * callers can use the typed field instead of repeated lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import pl.melsavo.app.R;

public final class Activity3dsBinding {
    private final ConstraintLayout rootView;

    public final WebView webView;

    private Activity3dsBinding(ConstraintLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static Activity3dsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static Activity3dsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Always inflates detached and adds the view afterwards, so root must be non-null when
        // attachToRoot is true; root may be null otherwise.
        View view = inflater.inflate(R.layout.activity_p24_3ds, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }
    public static Activity3dsBinding bind(View rootView) {
        WebView webView = (WebView)ViewBindings.findChildViewById(rootView, R.id.webView);
        if (webView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.webView)));

        }
        // Assumes the root of the layout is a ConstraintLayout; a root of any other type fails
        // this cast.
        ConstraintLayout constraintLayout = (ConstraintLayout)rootView;
        return new Activity3dsBinding(constraintLayout, webView);
    }

}
