/*
 * Chooses between loading jQuery and running the split-payment script, based on the page's answer
 * to hasJquery().
 */
package app.p24web;

import android.webkit.ValueCallback;

class LoadJqueryCallback implements ValueCallback<String> {

    final JqueryCheckCallback checkCallback;

    LoadJqueryCallback(JqueryCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    @Override
    public void onReceiveValue(String result) {
        onLoadJqueryResult(result);
    }

    public void onLoadJqueryResult(String result) {
        // Results arrive JSON-encoded, so boolean false is the string false; any other value,
        // including null, runs the split-payment script.
        if ("false".equals(result)) {
            checkCallback.view.evaluateJavascript("loadJquery();", null);
        } else {
            checkCallback.view.evaluateJavascript(checkCallback.client.splitPaymentScript, null);
        }
    }
}
