/*
 * Builds a WebBankConfig for each available bank from the loader, and finds the one whose URL
 * prefix matches a page URL.
 */
package pl.welrilin.p24lib.bank;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.AppLogger;

public class BankConfigRegistry {

    private static final String TAG = "c";

    /**
     * Keyed by the primary URL prefix; registering a second config with the same prefix replaces
     * the first.
     */
    private final Map configs = new HashMap();

    private BankConfigRegistry(WebView webView, Context context) {
        List<BankConfigData> banks = BankConfigLoader.getInstance().getAvailableBanks();

        for (BankConfigData bankConfigData : banks) {
            register(new WebBankConfig(context, webView, bankConfigData));
            AppLogger.log(TAG, "registered config: " + bankConfigData.getBankId());
        }
    }

    public static BankConfigRegistry create(WebView webView, Context context) {
        return new BankConfigRegistry(webView, context);
    }

    public BankConfig findConfig(String url) {
        // HashMap values come in no fixed order, so when several prefixes match a URL, which
        // config is returned is not predictable. Returns null when neither the primary prefix nor
        // a non-empty alternate prefix starts the URL.
        for (BankConfig config : (Collection<BankConfig>) configs.values()) {
            if (url.startsWith(config.getUrlPrefix()) || (!TextUtils.isEmpty(config.getAltUrlPrefix()) && url.startsWith(config.getAltUrlPrefix()))) {
                AppLogger.log(TAG, "Wczytano bank config: " + config.getBankId());
                return config;
            }
        }

        AppLogger.log(TAG, "Nie wczytano bank configu");

        return null;

    }

    public void register(BankConfig config) {
        configs.put(config.getUrlPrefix(), config);
    }

}
