/*
 * Contract for a Serializable per-bank WebView setup: bank id, the URL prefixes to match, WebView
 * binding, asset injection and JavaScript interface binding.
 */
package pl.welrilin.p24lib.bank;

import android.webkit.WebView;

import java.io.Serializable;

public interface BankConfig extends Serializable {

    public String getBankId();

    public String getUrlPrefix();

    public void setWebView(WebView webView);

    public String getAltUrlPrefix();

    public void injectAssets();

    public void bindJsInterface();

}
