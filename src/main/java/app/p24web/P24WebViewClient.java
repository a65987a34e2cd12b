/*
 * Page client that, after every finished page load, injects bundled JavaScript and looks up a
 * payment plugin for the URL. Injection reads utils.js and split_payment.js from assets, then
 * chains JqueryCheckCallback and LoadJqueryCallback so the split-payment script runs once jQuery
 * is known to be present. The page can also trigger that script through the P24JqueryListener
 * interface. The matched plugin is kept in activePlugin, which drives hasPlugin and
 * reloadIfActive.
 */
package app.p24web;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import features.PaymentCapabilityChecker;
import features.ScriptSupport;
import pl.welrilin.p24lib.bank.c_2;
import pl.welrilin.p24lib.bank.g_2;
import pl.welrilin.p24lib.c.b_2;

public class P24WebViewClient extends b_2 {

    private final c_2 pluginRegistry;

    private g_2 activePlugin;

    /**
     * Contents of the asset file utils.js, which provides the jQuery check and loader.
     */
    private String utilsScript;

    /**
     * Contents of the asset file split_payment.js, run once jQuery is available.
     */
    String splitPaymentScript;

    P24WebViewClient(Activity activity, WebView c) {
        super(activity, c);
        this.pluginRegistry = c_2.a(c, activity);
        c.addJavascriptInterface(this, "P24JqueryListener");
    }

    private void initPlugin(WebView c, String url) {
        // When this check fails, activePlugin keeps its previous value and the options menu is not
        // invalidated.
        if (PaymentCapabilityChecker.isAvailable()) {

            g_2 bankConfig = pluginRegistry.b(url);
            if (bankConfig != null) {

                activePlugin = bankConfig;

                bankConfig.q(c);
                activePlugin.s();
                activePlugin.t();

            } else {
                // Cleared so a page without a matching plugin does not keep the previous page's
                // plugin.
                activePlugin = null;
            }
            a.invalidateOptionsMenu();

        }
    }

    private String readAsset(Context context, String asset) {
        try {
            InputStream is = context.getAssets().open(asset);

            StringBuilder buf = new StringBuilder();
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String str;
            while ((str=in.readLine()) != null) {
                // Lines are joined without line breaks.
                buf.append(str);
            }

            in.close();
            return buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a read error the script is an empty string.
        return "";
    }

    private void injectScripts(WebView c) {
        if (ScriptSupport.isEnabled()) {
            utilsScript = readAsset(c.getContext(), "utils.js");
            splitPaymentScript = readAsset(c.getContext(), "split_payment.js");
            runUtilsScript(c);
        }
    }

    private void runUtilsScript(WebView c) {
        c.evaluateJavascript(utilsScript, new JqueryCheckCallback(this, c));
    }

    @Override
    public void onPageFinished(WebView c, String url) {
        super.onPageFinished(c, url);
        // Assets are re-read on every page load, before the plugin lookup.
        injectScripts(c);
        initPlugin(c, url);
    }

    public void reloadIfActive(boolean reloadEnabled) {
        if (activePlugin != null && reloadEnabled) {
            c.reload();
        }
    }

    boolean hasPlugin() {
        return activePlugin != null;
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onJqueryLoaded() {
        // JavaScript interface methods run on a background thread, so the evaluation is posted
        // instead of run here.
        c.post(new Runnable() {
            @Override
            public void run() {
                c.evaluateJavascript(splitPaymentScript, null);
            }
        });
    }
}
