/*
 * Once the utilities script has been evaluated, asks the page whether jQuery is present and hands
 * the answer to LoadJqueryCallback.
 */
package app.p24web;

import android.webkit.ValueCallback;
import android.webkit.WebView;

class JqueryCheckCallback implements ValueCallback<String> {

    final P24WebViewClient client;
    final WebView view;

    JqueryCheckCallback(P24WebViewClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void onReceiveValue(String value) {
        onJqueryChecked(value);
    }

    /**
     * The result of the utilities script is not inspected.
     */
    public void onJqueryChecked(String result) {
        view.evaluateJavascript("hasJquery();", new LoadJqueryCallback(this));
    }
}
